/*
 * Runs every hour and creates an automatic database backup only when auto backup is enabled, the
 * current hour equals the configured hour, and either no automatic backup has been recorded yet or
 * enough days have passed since the last one. Each backup is created through the backup service,
 * its time is stored in the settings via config, and then old automatic backups are deleted. Any
 * exception is logged and swallowed, so one failed run does not stop later hourly runs.
 */
package ru.solnovex.spo.scheduled;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Settings;
import ru.solnovex.spo.services.BackupService;

/**
 * Планировщик создания резервной копии БД в автоматическом режиме
 */
@Component
@AllArgsConstructor
public class AutoBackupScheduler {
    private static final Logger log = LoggerFactory.getLogger(AutoBackupScheduler.class);

    private final Config config;
    private final BackupService backupService;

    /**
     * Because the cron fires at minute 0 of every hour, the configured-hour check below lets at
     * most one run per day go further.
     */
    @Scheduled(cron = "0 0 * * * *")    // каждый час
    void doScheduledBackup() {
        try {
            Settings settings = config.getSettings();
            Timestamp lastBackupTime = settings.getLastAutoBackupTs();

            if (!settings.getAutoBackupEnabled()) {
                return;
            }

            // Если час текущего времени не равен часу из настроек, то не продолжаем работу
            if (LocalDateTime.now().getHour() != settings.getAutoBackupHour()) {
                return;
            }

            // Если резервных копий еще никогда не создавалось
            if (lastBackupTime == null) {
                doBackup();
                backupService.deleteOldAutoBackups();
                return;
            }

            LocalDate lastBackupDate = lastBackupTime.toLocalDateTime().toLocalDate();
            Integer autoBackupPeriod = settings.getAutoBackupPeriod();

            // Only periods of 1 to 7 days are accepted; any other value logs a warning and skips
            // the backup.
            if (autoBackupPeriod < 1 || autoBackupPeriod > 7) {
                log.warn("Периодичность автоматического создания резервной копии задана не корректно: {}", autoBackupPeriod);
                return;
            }

            // Counts calendar days between the dates, not elapsed 24-hour spans: last backup on
            // the 3rd, today the 5th, period 2 gives 2 >= 2, so a backup runs.
            long daysSinceLastBackup = ChronoUnit.DAYS.between(lastBackupDate, LocalDate.now());

            log.debug("Прошло {} дней с момента создания резервной копии", daysSinceLastBackup);

            // Если пришло время создавать очередную резервную копию
            if (daysSinceLastBackup >= autoBackupPeriod) {
                doBackup();
                backupService.deleteOldAutoBackups();
            }
        } catch (Exception e) {
            log.error("Ошибка автоматического создания резервной копии БД", e);
        }
    }

    private void doBackup() {
        backupService.createBackup(true);
        // The timestamp is written only after createBackup returns, so a backup that throws leaves
        // the old time and is attempted again at the configured hour on a later day.
        config.updateLastAutoBackupTs(new Timestamp(System.currentTimeMillis()));
        log.info("Автоматическое создание резервной копии БД выполнено успешно");
    }
}
