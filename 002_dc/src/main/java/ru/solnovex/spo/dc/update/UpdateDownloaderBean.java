/*
 * Downloads a file from a URL to disk, going through a proxy when ProxyMaker supplies one, and
 * computes the file's SHA-256 hash while writing. The state of the latest download lives in plain
 * fields: download updates them, and getInfo and getDownloadProgress read snapshots of them, so
 * callers can poll while a transfer runs. Bean shutdown sets a flag that ends the copy loop early.
 */
package ru.solnovex.spo.dc.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.proxy.ProxyMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.DownloadProgressDto;

@Component
public class UpdateDownloaderBean {

    private static final Logger log = LoggerFactory.getLogger(UpdateDownloaderBean.class);

    private final ProxyMaker proxyMaker;

    private final int BUFFER_SIZE = 8192;

    private boolean inProgress = false;
    private String filename;
    private boolean success;
    private long progressBytes = 0;
    private long totalBytes = 0;

    private boolean stopping = false;

    public UpdateDownloaderBean(final ProxyMaker proxyMaker) {
        this.proxyMaker = proxyMaker;
    }

    @PreDestroy
    public void onDestroy() {
        stopping = true;
    }

    public UpdateDownloadInfo download(URL url, File dest, String sha256) {
        filename = dest.getAbsolutePath();
        // state of a previous download must not leak into this one
        success = false;
        progressBytes = 0;
        try (BufferedInputStream in = new BufferedInputStream(getRequestInputStream(url));
             FileOutputStream fout = new FileOutputStream(dest)) {
            // inProgress turns true only after both the connection and the destination file are
            // open. Failures while opening therefore never show up as a running download.
            inProgress = true;
            final byte data[] = new byte[BUFFER_SIZE];
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            int count;
            // stopping is checked after each read. A chunk read as shutdown begins is dropped, and
            // the loop ends with a partial file whose hash is still compared.
            while ((count = in.read(data, 0, BUFFER_SIZE)) != -1 && !stopping) {
                fout.write(data, 0, count);
                digest.update(data, 0, count);
                progressBytes += count;
            }
            // A null expected hash counts as success. Otherwise the digest is formatted as
            // uppercase hex and compared with a case-sensitive equals, so the expected value must
            // be uppercase too.
            success = null == sha256 || sha256.equals(HexFormat.of().withUpperCase().formatHex(digest.digest()));
            log.info("UPD: download finished, success: {}", success);
        } catch (Exception e) {
            log.error("UPD: error during download", e);
        } finally {
            inProgress = false;
        }

        return getInfo();
    }

    public UpdateDownloadInfo getInfo() {
        return new UpdateDownloadInfo(inProgress, filename, success);
    }

    public DownloadProgressDto getDownloadProgress() {
        return new DownloadProgressDto()
                .setDownloadInProgress(inProgress)
                .setDownloadPercent(calculateProgressPercent(totalBytes, progressBytes))
                .setNewVersionDownloaded(success);
    }

    private InputStream getRequestInputStream(URL source) throws IOException {
        Proxy proxy = proxyMaker.getProxyDesc().toProxy();
        URLConnection connection = proxy != null ? source.openConnection(proxy) : source.openConnection();
        // getContentLengthLong reads the length from the response header and returns -1 when the
        // server sends none. This value feeds the percentage.
        totalBytes = connection.getContentLengthLong();
        return connection.getInputStream();
    }

    private int calculateProgressPercent(long total, long current) {
        if (total == 0)
            return 0;

        // For example, a total of 200 and a current of 50 give t = 0.5 and a result of 25. A zero
        // total returns 0 before this division.
        final double t = 100.0 / total;
        return (int) (t * current);
    }
}
