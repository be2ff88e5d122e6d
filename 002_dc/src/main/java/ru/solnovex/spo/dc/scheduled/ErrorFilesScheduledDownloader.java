/*
 * Every eight hours, when automatic downloading is enabled, retries files that were flagged with a
 * download error. Each file's device is looked up by name. Only when that device is connected does
 * a new downloader from the factory get a request built from the file's UUID and a path made from
 * the device's MAC address.
 */
package ru.solnovex.spo.dc.scheduled;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.videoarchive.VideoArchiveDownloader;
import ru.solnovex.spo.dc.videoarchive.VideoArchiveDownloaderFactoryBean;

@Slf4j
@Component
@RequiredArgsConstructor
public class ErrorFilesScheduledDownloader {
    private final FilesControlService filesControlService;
    private final DevicesControlService devicesControlService;
    private final SettingsControlServiceImpl settingsControlService;
    private final VideoArchiveDownloaderFactoryBean videoArchiveDownloaderFactoryBean;

    /**
     * fixedRate counts from each start, not from the end of the previous run; the retries for all
     * files share one transaction.
     */
    @Scheduled(fixedRate = 8, timeUnit = TimeUnit.HOURS)
    @Transactional
    public void tryToDownloadErrorFiles() {
        if (settingsControlService.getSettings().isAutoDownloadingEnabled()) {
            for (MediaFile file : filesControlService.findFilesWithDownloadErrorFlag()) {
                Device terminal = devicesControlService.findDeviceByName(file.getDeviceName());
                // Files whose device is not connected keep their flag and come up again on the
                // next run.
                if (terminal.getStatus() == DeviceStatus.CONNECTED) {
                    VideoArchiveDownloader downloader = videoArchiveDownloaderFactoryBean.getDownloader();
                    FileUuidRequestDto fileUuidRequestDto = new FileUuidRequestDto()
                            .setFileUuid(file.getUuid())
                            .setPath(terminal.getMac() + "/");
                    downloader.handle(fileUuidRequestDto);
                }
            }
        }
    }
}
