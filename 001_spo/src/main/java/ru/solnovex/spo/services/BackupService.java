/*
 * Creates and restores PostgreSQL dumps by running pg_dump and pg_restore through the command
 * helper, and copies dumps to and from an external drive found by the system helper. Backups are
 * timestamped .backup files in a backup folder under the configured storage root. Each backup or
 * restore first requires the shared system status to be WORKING and switches it to BACKUP or
 * RESTORE_FROM_BACKUP while the command runs. It then returns the status to WORKING, except after
 * a successful restore, which requests a service restart instead.
 */
package ru.solnovex.spo.services;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.config.DatabaseConfig;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.exceptions.BackupException;
import ru.solnovex.spo.exceptions.FileNotFoundException;
import ru.solnovex.spo.exceptions.OperationFailedException;
import ru.solnovex.spo.exceptions.ServerStatusException;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.toolbox.CommandHelper;
import ru.solnovex.spo.toolbox.SystemHelper;
import ru.solnovex.spo.usb.UsbCameraHelper;
import ru.solnovex.spo.usb.UsbDriveManagerHandler;

@Slf4j
@Service
@AllArgsConstructor
public class BackupService {

    private final String BACKUP_FOLDER = "backup";
    private final String BACKUP_EXTENSION = ".backup";
    private final String BACKUP_FILE_NAME = "copcam" + BACKUP_EXTENSION;
    private final String BACKUP_NAME_FORMAT = "yyyy.MM.dd_HHmmss";
    private static final Integer BACKUP_TIMEOUT = 1800;
    private static final String AUTO_BACKUP_PREFIX = "auto_";
    /**
     * Number of newest auto_ files that deleteOldAutoBackups leaves in place.
     */
    private static final int AUTO_BACKUPS_TO_KEEP = 7;

    // "[split]" marks the boundaries between command arguments
    private static final String COMMAND_BACKUP = "pg_dump[split]-Fc[split]--dbname=postgresql://{login}:{password}@{host}:{port}/{dbname}[split]-f[split]{path}";

    private static final String COMMAND_RESTORE = "pg_restore[split]-c[split]--dbname=postgresql://{login}:{password}@{host}:{port}/{dbname}[split]{path}";

    private final Config config;
    private final SystemHelper systemHelper;
    private final StatusHolder statusHolder;
    private final CommandHelper commandHelper;
    private final DatabaseConfig databaseConfig;
    private final ApplicationLifecycleService applicationLifecycleService;
    private final UsbCameraHelper usbCameraHelper;
    private final UsbDriveManagerHandler usbDriveManagerHandler;

    /**
     * Lists only regular files in the backup folder, newest modification first. listFiles returns
     * null when the folder is missing or unreadable, which yields an empty list.
     */
    public List<String> getBackupNamesList() {
        File directory = new File(getBasePath());
        File[] files = directory.listFiles((FileFilter) FileFileFilter.FILE);
        if(null == files) {
            return new ArrayList<>();
        }
        return Arrays.asList(files).stream().sorted(LastModifiedFileComparator.LASTMODIFIED_REVERSE).map(file -> file.getName()).collect(Collectors.toList());
    }

    /**
     * With absolute false the name is resolved under the backup folder and must stay inside it;
     * with absolute true it is used as given, as importFromExternal does. On success the status
     * stays RESTORE_FROM_BACKUP and a restart is requested. Failures other than BackupException
     * reset WORKING and return null.
     */
    public String doRestoreFromFile(String filename, boolean absolute) throws ServerStatusException {
        checkWorking();
        try {
            statusHolder.setSystemStatus(SystemStatus.RESTORE_FROM_BACKUP);
            String fullPath = absolute ? filename : getBasePath() + filename;
            // Only folder-relative names are confined; a name like ../x resolves outside the base
            // and is rejected.
            if (!absolute) {
                validateInsideBackupFolder(fullPath);
            }
            log.info("RESTORE DB from: {}", fullPath);
            // A null path reaches this check only through the absolute branch, when
            // importFromExternal found no dump.
            validateFilename(fullPath);
            final String[] cmd = bakeCommand(COMMAND_RESTORE, fullPath);
            final String out = commandHelper.launch(BACKUP_TIMEOUT, cmd);
            if (!out.isEmpty()) {
                log.error("(" + out.length() + ") '" + out + "'");
            }
            applicationLifecycleService.doServiceRestart();
            return fullPath;
        } catch(BackupException ex) {
            statusHolder.setSystemStatus(SystemStatus.WORKING);
            throw ex;
        } catch (Exception ex) {
            log.error("Executing restore command: FAILED", ex);
            statusHolder.setSystemStatus(SystemStatus.WORKING);
            return null;
        }
    }

    /**
     * Makes a fresh backup and moves it onto the first external path as copcam.backup. A missing
     * drive throws FileNotFoundException before the dump starts, and a failed dump, returned as
     * null, throws it after.
     */
    public String exportToExternal() throws ServerStatusException {
        List<String> paths = systemHelper.findCopcamPaths();
        String externalPath = paths.isEmpty() ? null : paths.get(0);
        validateExternalPath(externalPath);

        String backupPath = doDatabaseBackup();
        validateBackupPath(backupPath);

        Path finalPath = Paths.get(externalPath).resolve(BACKUP_FILE_NAME);

        try {
            // Files.move without options will not overwrite, so an earlier copcam.backup is
            // deleted first.
            Files.deleteIfExists(finalPath);
            Files.move(Paths.get(backupPath), finalPath);
        } catch (Exception e) {
            log.error("path: {}", finalPath, e);
            throw new OperationFailedException();
        }
        return finalPath.toString();
    }

    /**
     * Restores from the first path, in returned order, that holds copcam.backup; if none does,
     * filename stays null and doRestoreFromFile rejects it with BackupException.
     */
    public String importFromExternal() throws ServerStatusException {
        List<String> paths = systemHelper.findCopcamPaths();
        String externalPath = paths.isEmpty() ? null : paths.get(0);
        validateExternalPath(externalPath);

        String filename = null;

        for (String path : paths) {
            validateExternalPath(path);

            Path filePath = Paths.get(path).resolve(BACKUP_FILE_NAME);
            if (Files.exists(filePath)) {
                filename = filePath.toString();
                break;
            }
        }

        return doRestoreFromFile(filename, true);
    }

    /**
     * The auto_ prefix lets deleteOldAutoBackups tell automatic dumps from manual ones.
     */
    public String createBackup(boolean auto) throws ServerStatusException {
        return doDatabaseBackup(auto ? AUTO_BACKUP_PREFIX : "");
    }

    /**
     * Sorts auto_ files newest first, skips the seven kept and deletes the rest, logging those
     * whose delete returned false. With ten auto_ files, the three oldest go.
     */
    public void deleteOldAutoBackups() {
        File[] files = new File(getBasePath()).listFiles((dir, name) -> name.startsWith(AUTO_BACKUP_PREFIX));
        if (null != files) {
            Arrays.stream(files).sorted(LastModifiedFileComparator.LASTMODIFIED_REVERSE).skip(AUTO_BACKUPS_TO_KEEP)
                    .filter(file -> !file.delete()).forEach(file -> log.warn("Unable to delete old backup: {}", file));
        }
    }

    public String doDatabaseBackup() throws ServerStatusException {
        return doDatabaseBackup("");
    }

    /**
     * The status check runs before BACKUP is set, so a refusal leaves the status untouched;
     * afterwards the finally block restores WORKING, on success too. IOException or
     * InterruptedException yields null instead of a path.
     */
    private String doDatabaseBackup(String prefix) throws ServerStatusException {
        checkWorking();
        statusHolder.setSystemStatus(SystemStatus.BACKUP);
        try {
            final String basePath = getBasePath();
            Files.createDirectories(Paths.get(basePath));
            final String filename = prefix + new SimpleDateFormat(BACKUP_NAME_FORMAT).format(new Date());
            String fullPath = basePath.concat(filename).concat(BACKUP_EXTENSION);
            log.info("Storing DB backup to: {}", fullPath);
            final String[] cmd = bakeCommand(COMMAND_BACKUP, fullPath);
            final String out = commandHelper.launch(BACKUP_TIMEOUT, cmd);
            if (!out.isEmpty()) {
                log.error("(" + out.length() + ") '" + out + "'");
            }
            return fullPath;
        } catch (IOException | InterruptedException ex) {
            log.error("Executing backup command: FAILED", ex);
            return null;
        } finally {
            statusHolder.setSystemStatus(SystemStatus.WORKING);
        }
    }

    /**
     * Splits on the literal [split] marker before substituting, so each piece stays one argument
     * even if a value holds spaces. For restore the result is pg_restore, -c, the --dbname URI
     * filled from DatabaseConfig, and the dump path.
     */
    private String[] bakeCommand(final String str, final String path) {
        return Arrays.stream(str.split("\\[split\\]")).map(arg -> arg
                .replace("{password}", databaseConfig.getPassword())
                .replace("{login}", databaseConfig.getUsername())
                .replace("{dbname}", databaseConfig.getDbName())
                .replace("{host}", databaseConfig.getHost())
                .replace("{port}", databaseConfig.getPort())
                .replace("{path}", path))
                .toArray(String[]::new);
    }

    /**
     * The trailing separator lets file names be appended directly.
     */
    private String getBasePath() {
        return config.getSettings().getStorageRoot()
                + File.separatorChar
                + BACKUP_FOLDER + File.separatorChar;
    }

    /**
     * Throws with the current status's error code, so any operation holding a non-WORKING status
     * blocks a new one.
     */
    private void checkWorking() throws ServerStatusException {
        if (statusHolder.getSystemStatus() != SystemStatus.WORKING) {
            throw new ServerStatusException(statusHolder.getSystemStatus().getErrorCode());
        }
    }

    private void validateExternalPath(String externalPath) {
        if (externalPath == null) {
            log.error("ExternalPath is empty");
            throw new FileNotFoundException();
        }
    }

    private void validateBackupPath(String backupPath) {
        if (backupPath == null) {
            log.error("BackupPath is empty");
            throw new FileNotFoundException();
        }
    }

    /**
     * Compares absolute, normalized paths so .. segments are resolved before the prefix test; the
     * folder itself is rejected too.
     */
    private void validateInsideBackupFolder(String fullPath) {
        Path base = Paths.get(getBasePath()).toAbsolutePath().normalize();
        Path resolved = Paths.get(fullPath).toAbsolutePath().normalize();
        if (!resolved.startsWith(base) || resolved.equals(base)) {
            log.error("Backup file is outside of backup folder: {}", fullPath);
            throw new BackupException();
        }
    }

    private void validateFilename(String filename) {
        if (filename == null) {
            log.error("Filename is empty");
            throw new BackupException();
        }
    }
}
