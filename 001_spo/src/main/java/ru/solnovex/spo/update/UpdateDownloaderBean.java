/*
 * Downloads an update file asynchronously from a URL to a local path. When a SHA-256 hex digest is
 * given, it can skip the download if an existing file already matches, and it checks the digest
 * after the transfer. download runs validateHash, then downloadFile, which opens the connection
 * through getRequestInputStream using the configured proxy and streams bytes to disk while
 * updating progress fields. getInfo snapshots those fields for callers.
 */
package ru.solnovex.spo.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.annotation.PreDestroy;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.enums.Hash;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.primitives.ProxyDesc;
import ru.solnovex.spo.primitives.UpdateDownloadInfo;
import ru.solnovex.spo.system.StatusHolder;

@Component
public class UpdateDownloaderBean {
    private static final Logger log = LoggerFactory.getLogger(UpdateDownloaderBean.class);

    private final Config config;
    private final StatusHolder statusHolder;

    private final int BUFFER_SIZE = 8192;

    private long progressBytes = 0;
    /**
     * Taken from the response's Content-Length, which is -1 when the server does not report it.
     */
    private long totalBytes = 0;
    private boolean inProgress = false;
    private String filename;
    private boolean success;
    /**
     * Set at shutdown so the copy loop ends after its current chunk.
     */
    private boolean stopping = false;


    public UpdateDownloaderBean(final Config config, final StatusHolder statusHolder) {
        this.config = config;
        this.statusHolder = statusHolder;
    }

    public UpdateDownloadInfo getInfo() {
        return new UpdateDownloadInfo(progressBytes, totalBytes, inProgress, filename, success);
    }

    @PreDestroy
    public void onDestroy() {
        stopping = true;
    }

    @Async
    public void download(String url, String file, String sha256) {
        // A call made while a download is running returns without doing anything.
        if (inProgress)
            return;
        inProgress = true;
        success = false;
        filename = file;
        log.info("UPD: downloading update {} to {}", url, filename);
        // A false result means the existing file already matched and the download has been marked
        // successful and finished, so nothing is fetched.
        if (!validateHash(sha256))
            return;
        filename = new File(filename).getAbsolutePath();
        log.info("UPD: downloading to {}", filename);
        progressBytes = 0;
        downloadFile(url, sha256);
    }

    private boolean validateHash(String sha256) {
        if (sha256 != null) {
            if (Files.exists(Paths.get(filename))) {
                if (isHashesEquals(sha256)) {
                    log.info("UPD: downloading is skipped due to hash");
                    success = true;
                    inProgress = false;
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isHashesEquals(String sha256) {
        log.info("UPD: checking an existing file hash for equality {}", sha256);
        byte[] bytes = Hash.SHA256.calcChecksum(new File(filename));
        // printHexBinary yields uppercase hex, so the expected digest must be uppercase to compare
        // equal, and a null checksum never matches.
        String hash = null == bytes ? null : DatatypeConverter.printHexBinary(bytes);
        log.info("UPD: existing file hash: {}", hash);
        return sha256.equals(hash);
    }

    private void downloadFile(String url, String sha256) {
        statusHolder.setSystemStatus(SystemStatus.UPDATE_DOWNLOAD);

        try (
                BufferedInputStream in = new BufferedInputStream(getRequestInputStream(url));
                FileOutputStream fout = new FileOutputStream(filename)
        ) {
            final byte[] data = new byte[BUFFER_SIZE];
            int count;
            // The stopping flag is tested after each read, so a shutdown leaves the file holding
            // only the bytes copied so far.
            while ((count = in.read(data, 0, BUFFER_SIZE)) != -1 && !stopping) {
                fout.write(data, 0, count);
                progressBytes += count;
            }
            // Without an expected digest, any transfer that reaches this line counts as success.
            success = null == sha256 || isHashesEquals(sha256);
            log.info("UPD: download finished, success: {}", success);
        } catch (Exception e) {
            // success keeps the false value set in download.
            log.error("UPD: error during download", e);
        } finally {
            // Runs on both success and failure, so a later download call is accepted again and the
            // system status returns to WORKING.
            inProgress = false;

            statusHolder.setSystemStatus(SystemStatus.WORKING);
        }
    }

    private InputStream getRequestInputStream(String url) throws MalformedURLException, IOException {
        ProxyDesc proxyDesc = config.getProxyDesc();
        Proxy proxy = proxyDesc.toProxy();
        if (proxy != null) {
            log.info("UPD: using proxy: {}", proxyDesc);
        }
        URLConnection connection = proxy == null ? new URL(url).openConnection(): new URL(url).openConnection(proxy);
        // Read before getInputStream so getInfo can report the total while bytes arrive.
        totalBytes = connection.getContentLengthLong();
        return connection.getInputStream();
    }
}
