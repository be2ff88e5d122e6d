/*
 * Once a day, at the hour set in the settings, asks the storage cleaner to free disk space by a
 * fixed percentage. It records when that happened and exposes a flag telling whether today's
 * cleanup has finished. The settings are checked once a minute, and the flag is reset at the first
 * check of a new day.
 */
package ru.solnovex.spo.dc.scheduled;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.storage.StorageCleanerImpl;

@Component
@RequiredArgsConstructor
@Slf4j
public class DailyStorageCleaner {
    private final StorageCleanerImpl storageCleaner;
    private final SettingsControlServiceImpl settingsControlServiceImpl;
    // Initial value lies in a far-off year, so the first check sees a different day
    private LocalDateTime lastCheckTime = LocalDateTime.MAX.minusDays(1L);
    /**
     * Percentage passed to the storage cleaner on each daily run.
     */
    private static final int PERCENT = 10;
    @Getter
    private boolean dailyStorageCleanupFinished = false;

    @Scheduled(fixedDelay = 60000)
    void clear() {
        try {
            Settings settings = settingsControlServiceImpl.getSettings();
            // The setting is read on every check, so switching it off stops the cleanup without a
            // restart.
            if (settings.isStorageCleaningByTimeEnabled()) {
                long hourOfCleanup = Long.valueOf(settings.getStorageCleaningByTimeTime());
                LocalDateTime currentDateTime = LocalDateTime.now();
                // Only the day of the year is compared. Once a cleanup has run and stored today's
                // time, the rest of today's checks skip it.
                if (lastCheckTime.getDayOfYear() != currentDateTime.getDayOfYear()) {
                    dailyStorageCleanupFinished = false;
                    // For example, with the setting at 3, a check at 02:59 only clears the flag,
                    // and the check that lands between 03:00 and 03:59 runs the cleanup.
                    if (hourOfCleanup == currentDateTime.getHour()) {
                        storageCleaner.tryToFreeDiskSpaceByPercent(PERCENT);
                        // The time is stored only after a successful cleanup. If the cleaner
                        // throws, the catch below logs it and the next minute in the same hour
                        // tries again.
                        lastCheckTime = LocalDateTime.now();
                        dailyStorageCleanupFinished = true;
                    }
                }
            }
        } catch (Exception exception) {
            log.error("Daily storage cleaner error", exception);
        }
    }
}
