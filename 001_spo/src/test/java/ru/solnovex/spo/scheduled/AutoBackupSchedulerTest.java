/*
 * Checks the hourly backup job against a temporary storage root. The test seeds seven old auto
 * backups, points the settings row at the temp folder with the current hour and a one-day period,
 * and reloads Config. It then runs the job twice: the first run adds a backup and drops the
 * oldest, and the second changes nothing. The finally block restores the storage root and turns
 * auto backup off.
 */
package ru.solnovex.spo.scheduled;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ru.solnovex.spo.ApiTest;
import ru.solnovex.spo.config.Config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class AutoBackupSchedulerTest extends ApiTest {

    @Autowired
    private Config config;

    @Autowired
    private AutoBackupScheduler autoBackupScheduler;

    /**
     * Backup names carry the date as year.month.day, so sorting by name puts them oldest first.
     */
    private List<String> autoBackups(Path dir) {
        return Arrays.stream(dir.toFile().list()).filter(name -> name.startsWith("auto_")).sorted().collect(Collectors.toList());
    }

    @Test
    void hourlyRunBacksUpOncePerPeriodAndKeepsTheNewestSeven(@TempDir Path storage) throws Exception {
        Path dir = Files.createDirectories(storage.resolve("backup"));
        for (int day = 1; day <= 7; day++) {
            File old = Files.writeString(dir.resolve("auto_2020.01.0" + day + "_000000.backup"), "old").toFile();
            // Modification times rise one day per file from a fixed base, so the day-1 file is the
            // oldest.
            old.setLastModified(1_577_836_800_000L + day * 86_400_000L);
        }
        // Saved so that the finally block can put the original storage root back.
        String storageRoot = jdbc.queryForObject("SELECT storage_root FROM spo_settings WHERE id = 1", String.class);
        // Setting the hour to the current one makes the job due now, and the null last timestamp
        // means no earlier backup exists.
        jdbc.update("UPDATE spo_settings SET storage_root = ?, auto_backup_enabled = true, auto_backup_hour = ?, "
                + "auto_backup_period = 1, last_auto_backup_ts = NULL WHERE id = 1", storage.toString(), LocalDateTime.now().getHour());
        // Called after every direct update of the settings row so the Config bean sees the new
        // values.
        config.init();
        try {
            autoBackupScheduler.doScheduledBackup();
            List<String> kept = autoBackups(dir);
            // One new backup was added and the oldest removed, so exactly seven remain.
            assertEquals(7, kept.size());
            assertFalse(kept.contains("auto_2020.01.01_000000.backup"));
            assertNotNull(config.getSettings().getLastAutoBackupTs());

            autoBackupScheduler.doScheduledBackup(); // the period of one day has not passed
            // The listing is unchanged: no new backup was made and none was removed.
            assertEquals(kept, autoBackups(dir));
        } finally {
            jdbc.update("UPDATE spo_settings SET storage_root = ?, auto_backup_enabled = false, last_auto_backup_ts = NULL WHERE id = 1",
                    storageRoot);
            config.init();
        }
    }
}
