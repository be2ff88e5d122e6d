/*
 * Drives the application's self-update: it asks an update server for the published versions, picks
 * the newest one above the running version, downloads that archive into the storage root, and
 * hands a finished download to the executor. getInfo builds a snapshot from three sources: the
 * running version, the server's answer and the downloader's state. The download and install entry
 * points both refuse to act unless the system status is WORKING. latestAvailableVersion is the
 * only mutable state, and a failed server query falls back to it. Demo mode moves both the version
 * query and the download to a separate base path.
 */
package ru.solnovex.spo.update;

import java.net.Proxy;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.exceptions.ServerStatusException;
import ru.solnovex.spo.primitives.ProxyDesc;
import ru.solnovex.spo.primitives.SoftwareUpdate;
import ru.solnovex.spo.primitives.UpdateDownloadInfo;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.update.api.UpdateMessageSender;
import ru.solnovex.spo.version.VersionHandler;
import ru.solnovex.spo.web.api.v1.dto.ListOfUpdatesDto;
import ru.solnovex.spo.web.api.v1.dto.SoftwareVersionDto;

@Component
public class SoftwareUpdateBean {
    private static final Logger log = LoggerFactory.getLogger(SoftwareUpdateBean.class);

    private static final String TAR = ".tar.gz";
    private static final String DEMO_URL = "/demo";

    private final Config config;
    private final StatusHolder statusHolder;
    private final VersionHandler versionHandler;
    private final UpdateExecutorBean updateExecutorBean;
    private final UpdateMessageSender updateMessageSender;
    private final UpdateDownloaderBean updateDownloaderBean;

    /**
     * Overwritten on every successful query, and set to null when the server lists nothing newer.
     * A failed query leaves the previous value in place.
     */
    private SoftwareVersion latestAvailableVersion = null;

    public SoftwareUpdateBean(final Config config, final StatusHolder statusHolder,
                              final VersionHandler versionHandler,
                              final UpdateExecutorBean updateExecutorBean,
                              final UpdateMessageSender updateMessageSender,
                              final UpdateDownloaderBean updateDownloaderBean) {
        this.config = config;
        this.statusHolder = statusHolder;
        this.versionHandler = versionHandler;
        this.updateExecutorBean = updateExecutorBean;
        this.updateMessageSender = updateMessageSender;
        this.updateDownloaderBean = updateDownloaderBean;
    }

    public UpdateDownloadInfo getInfoOfDownloadProgress(){
        return updateDownloaderBean.getInfo();
    }

    public SoftwareVersion getLastVersion() throws URISyntaxException {
        return getLatestAvailableVersion();
    }

    public SoftwareUpdate downloadLatestAvailableVersion() {
        checkWorking();
        SoftwareUpdate info = getInfo();
        // A download starts only when none is running and the server reported a newer version.
        // Otherwise the snapshot is returned unchanged.
        if (!info.isDownloadInProgress() && info.isNewVersionAvailable()) {
            // For example, version 2.3.1 gives the name 2.3.1.tar.gz. It is saved under the
            // storage root's update folder and fetched from the base URL plus
            // /download/2.3.1.tar.gz.
            String filename = info.getVersion() + TAR;

            Path filepath = Paths.get(config.getSettings().getStorageRoot(), "update/", filename);

            try {
                // If the folder cannot be created, the method logs the error and returns the
                // snapshot without starting a download.
                Files.createDirectories(filepath.getParent());
            } catch (Exception e) {
                log.error("UPD: Unable to create folder: {}", filepath.getParent(), e);
                return info;
            }

            // Passes the hash that the server listed for this version along with the source and
            // target paths.
            updateDownloaderBean.download(getBaseUrl()+"/download/" + filename,
                    filepath.toString(), info.getSha256());

            // The snapshot was taken before the download call, so the flag is set here so the
            // caller sees the download as started.
            info.setDownloadInProgress(true);

            return info;
        }
        return info;
    }

    public boolean doUpdate() throws Exception {
        checkWorking();
        UpdateDownloadInfo updateDownloadInfo = updateDownloaderBean.getInfo();

        // This uses the same test as isNewVersionDownloaded. Only a finished, successful download
        // with a known file is installed, and any other state returns false without throwing.
        if (!updateDownloadInfo.isInProgress() && updateDownloadInfo.isSuccess() && null != updateDownloadInfo.getFilename()) {
            updateExecutorBean.executeUpdate(updateDownloadInfo.getFilename());
            return true;
        }
        return false;
    }

    private String getBaseUrl() {
        String url = config.getSettings().getUpdateUrl();
        // In demo mode a configured URL X becomes X/demo. This affects both the version query and
        // the download.
        return versionHandler.isDemoMode() ? url+DEMO_URL : url;
    }

    private SoftwareUpdate getInfo() {
        SoftwareUpdate info = new SoftwareUpdate(versionHandler.getRawVersion());
        UpdateDownloadInfo upd = updateDownloaderBean.getInfo();
        info.setDownloadInProgress(upd.isInProgress());
        try {
            // A server error is only logged, and the cached version from an earlier query is used
            // instead.
            latestAvailableVersion = getLatestAvailableVersion();
        } catch (Exception e) {
            log.info("Update server error");
        }
        if (latestAvailableVersion != null) {
            info.setVersion(latestAvailableVersion.toString());
            info.setSha256(latestAvailableVersion.getHash());
        }
        // A newer version counts as available whenever the snapshot carries a version.
        info.setNewVersionAvailable(null != info.getVersion());
        info.setNewVersionDownloaded(isNewVersionDownloaded(upd));
        info.setNewVersionPath(upd.getFilename());
        info.setDownloadPercent(upd.getProgressPercent());
        info.setDownloadedFile(upd.getFilename());
        return info;
    }

    private boolean isNewVersionDownloaded(UpdateDownloadInfo upd) {
        return !upd.isInProgress() && upd.isSuccess() && null != upd.getFilename();
    }

    private SoftwareVersion getLatestAvailableVersion() throws URISyntaxException {
        ProxyDesc proxyDesc = config.getProxyDesc();

        Proxy proxy = proxyDesc.toProxy();

        // Logged only when a proxy object was produced from the configured description.
        if (null != proxy) {
            log.info("UPD_QUERY: using proxy: {}", proxyDesc);
        }

        return getLatestVersion(updateMessageSender.sendRequest(getBaseUrl(), proxy));
    }

    private SoftwareVersion getLatestVersion(ListOfUpdatesDto listOfUpdatesDto) {
        SoftwareVersion newestVer = null;
        SoftwareVersion curVer = new SoftwareVersion(versionHandler.getRawVersion());
        for (SoftwareVersionDto softwareVersionDto : listOfUpdatesDto.getUpdates()) {
            SoftwareVersion testVer = new SoftwareVersion(softwareVersionDto.getVersion(), softwareVersionDto.getSha256());
            // Keeps only versions strictly above the running one and, among those, the highest.
            // For example, running 1.2 with 1.1, 1.3 and 1.5 listed yields 1.5. An empty list, or
            // one with only equal or older versions, yields null.
            if (testVer.compareTo(curVer) > 0 && (newestVer == null || testVer.compareTo(newestVer) > 0)) {
                newestVer = testVer;
            }
        }
        return newestVer;
    }

    /**
     * Throws with the current status's error code, so no download or install starts while the
     * system is not WORKING.
     */
    private void checkWorking() throws ServerStatusException {
        if (statusHolder.getSystemStatus() != SystemStatus.WORKING) {
            throw new ServerStatusException(statusHolder.getSystemStatus().getErrorCode());
        }
    }
}
