/*
 * Once a day, at the hour set in the settings, asks the storage cleaner to free disk space, and
 * exposes whether that day's cleanup has completed. A one-minute tick compares today's day-of-year
 * with that of the last successful cleanup, and runs the cleanup on the first tick that falls in
 * the configured hour.
 */
package ru.solnovex.spo.scheduled;

import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.cleaner.StorageCleanerImpl;
import ru.solnovex.spo.config.Config;

@Component
public class DailyStorageCleaner
{
    private static final Logger log = LoggerFactory.getLogger(DailyStorageCleaner.class);
    private final Config config;
    private final StorageCleanerImpl storageCleaner;
    /**
     * Set only after a successful cleanup. It starts as a far-future value whose day-of-year is
     * 364, so a first tick on any other day counts as a new day; only the day-of-year is compared,
     * not the year.
     */
    private LocalDateTime lastCheckTime = LocalDateTime.MAX.minusDays(1);
    private boolean dailyStorageCleanupFinished = false;

    @Scheduled(fixedDelay = 60 * 1000L)
    void clear()
    {
        try
        {
            if (config.getSettings().getStorageCleanupScheduleEnabled()) {
                int hourOfCleanup = config.getSettings().getStorageCleanupScheduleHour();
                LocalDateTime currentDateTime = LocalDateTime.now();
                // After today's cleanup this stays false for the rest of the day; the next day's
                // first tick clears the finished flag, e.g. with hour 3 the flag reads false from
                // midnight until the cleanup during 03:xx.
                if (lastCheckTime.getDayOfYear() != currentDateTime.getDayOfYear()) {
                    dailyStorageCleanupFinished = false;
                    if (hourOfCleanup == currentDateTime.getHour()) {
                        storageCleaner.tryToFreeDiskSpaceByPercent(10);
                        // Stamped only after the cleaner returns; if it throws, the next tick
                        // within the same hour tries again.
                        lastCheckTime = LocalDateTime.now();
                        dailyStorageCleanupFinished = true;
                    }
                }
            }
        } catch (Exception e) {
            log.error("Daily storage cleaner error", e);
        }
    }

    public DailyStorageCleaner(final Config config, final StorageCleanerImpl storageCleaner)   {
        this.config = config;
        this.storageCleaner = storageCleaner;
    }

    public boolean isDailyStorageCleanupFinished() {
        return dailyStorageCleanupFinished;
    }
}
