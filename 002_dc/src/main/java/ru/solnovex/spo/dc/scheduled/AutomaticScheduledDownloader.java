/*
 * Every half second, when automatic downloading is switched on in the settings, hands each
 * connected terminal to the asynchronous download manager. Terminals in any other status are
 * skipped on that pass.
 */
package ru.solnovex.spo.dc.scheduled;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.videoarchive.AsyncAutoDownloaderManager;

@Slf4j
@Component
@RequiredArgsConstructor
public class AutomaticScheduledDownloader {

    private final DevicesControlService devicesControlService;

    private final SettingsControlServiceImpl settingsControlService;

    private final AsyncAutoDownloaderManager asyncAutoDownloaderManager;

    /**
     * fixedDelay counts from the end of the previous run, so passes never overlap; the whole pass
     * runs inside one transaction.
     */
    @Scheduled(fixedDelay = 500)
    @Transactional
    public void doDownload() {
        if (settingsControlService.getSettings().isAutoDownloadingEnabled()) {
            // An exception from any terminal ends the loop for this pass and is only logged, so
            // the terminals after it wait for the next run.
            try {
                List<Device> terminals = devicesControlService.findAllTerminals();
                for (Device terminal : terminals) {
                    if (!terminal.getStatus().equals(DeviceStatus.CONNECTED))
                        continue;
                    asyncAutoDownloaderManager.downloadFile(terminal);
                }
            } catch (Exception exception) {
                log.error("Automatic download failed", exception);
            }
        }

    }
}
