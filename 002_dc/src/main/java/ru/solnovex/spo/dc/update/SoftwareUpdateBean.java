/*
 * Finds a newer software version on an update server, downloads its archive and starts the update
 * once a checked download is on disk. getAvailableVersion asks the configured update URL for its
 * version list and keeps the highest version above the running one in lastAvailableVersion.
 * downloadLatestAvailableVersion refreshes that field and has UpdateDownloaderBean fetch the
 * archive into a tmp directory under the current path, checked against the version's hash.
 * doUpdate comes afterwards: it reads the downloader's state and hands the file to
 * UpdateExecutorBean only after a finished, successful download.
 */
package ru.solnovex.spo.dc.update;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.exceptions.UpdateServerException;
import ru.solnovex.spo.dc.system.SystemService;
import ru.solnovex.spo.dc.version.SoftwareVersion;
import ru.solnovex.spo.dc.version.VersionHandler;
import ru.solnovex.spo.dc.web.api.v1.dto.SoftwareVersionDto;
import ru.solnovex.spo.dc.web.api.v1.dto.SoftwareVersionsDto;

@Component
public class SoftwareUpdateBean {

    private static final Logger log = LoggerFactory.getLogger(SoftwareUpdateBean.class);

    private final SystemService systemService;
    private final VersionHandler versionHandler;
    private final UpdateExecutorBean updateExecutorBean;
    private final UpdateMessageSender updateMessageSender;
    private final UpdateDownloaderBean updateDownloaderBean;
    private final SettingsControlServiceImpl settingsControlServiceImpl;

    /**
     * Set by every query that returns: null when the server lists nothing newer than the running
     * version. A query that throws leaves the earlier value in place.
     */
    private SoftwareVersion lastAvailableVersion;

    public SoftwareUpdateBean(final SystemService systemService,
                              final VersionHandler versionHandler,
                              final UpdateExecutorBean updateExecutorBean,
                              final UpdateMessageSender updateMessageSender,
                              final UpdateDownloaderBean updateDownloaderBean,
                              final SettingsControlServiceImpl settingsControlServiceImpl) {
        this.systemService = systemService;
        this.versionHandler = versionHandler;
        this.updateExecutorBean = updateExecutorBean;
        this.updateMessageSender = updateMessageSender;
        this.updateDownloaderBean = updateDownloaderBean;
        this.settingsControlServiceImpl = settingsControlServiceImpl;
    }

    public SoftwareVersion getAvailableVersion() throws URISyntaxException, UpdateServerException {
        lastAvailableVersion = getLatestVersion(updateMessageSender.sendRequest(getBaseUrl()));
        return lastAvailableVersion;
    }

    public void doUpdate() {
        UpdateDownloadInfo info = updateDownloaderBean.getInfo();
        // The downloader's snapshot must show a finished transfer whose hash matched, or had none
        // to check, and a recorded path. Otherwise nothing runs.
        if (info.downloadInProgress() == false && info.success() && info.filename() != null) {
            updateExecutorBean.executeUpdate(info.filename());
        }
    }

    public UpdateDownloadInfo downloadLatestAvailableVersion() {
        // This snapshot is taken before any new download starts. It is returned unchanged when no
        // newer version is known, a download is already running, or building the path or URL
        // throws.
        UpdateDownloadInfo info = updateDownloaderBean.getInfo();
        try {
            // A failed query is only logged, so a version found by an earlier call may still be
            // downloaded here.
            lastAvailableVersion = getAvailableVersion();
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
        }

        if (lastAvailableVersion != null) {
            if (!info.downloadInProgress()) {
                // If the version prints as 1.5.0, the file is 1.5.0.tar, fetched from the base URL
                // plus /download/1.5.0.tar.
                String filename = lastAvailableVersion.toString() + ".tar";
                try {
                    Path filepath = getFilePath(filename);
                    return updateDownloaderBean.download(new URL(getBaseUrl() + "/download/" + filename),
                                                         new File(filepath.toString()), lastAvailableVersion.getHash());
                } catch (IOException ex) {
                    log.error("Failed to create directory for file: {}", filename, ex);
                } catch (Exception ex) {
                    log.error(ex.toString(), ex);
                }
            }
        }
        return info;
    }

    private SoftwareVersion getLatestVersion(SoftwareVersionsDto softwareVersionsDto) {
        var curVersion = new SoftwareVersion(versionHandler.getRawVersion());
        SoftwareVersion newVersion = null;
        for (SoftwareVersionDto version : softwareVersionsDto.getUpdates()) {
            var tmpVer = new SoftwareVersion(version.getVersion(), version.getSha256());
            // Keeps only versions above the running one and, among those, the highest. For
            // example, running 1.2 with updates 1.1, 1.5 and 1.3 gives 1.5, and no newer entry
            // gives null.
            if (tmpVer.compareTo(curVersion) > 0) {
                if (newVersion == null || tmpVer.compareTo(newVersion) > 0) {
                    newVersion = tmpVer;
                }
            }
        }

        return newVersion;
    }

    private String getBaseUrl() {
        return settingsControlServiceImpl.getSettings().getUpdateUrl();
    }

    private Path getFilePath(String filename) throws IOException {
        // Creates the tmp directory under the current path when it is missing. An IOException from
        // this step is the directory failure the caller logs.
        Path basePath = Files.createDirectories(Paths.get(systemService.getCurrentPath(), systemService.getTmp()));
        return basePath.resolve(filename);
    }
}
