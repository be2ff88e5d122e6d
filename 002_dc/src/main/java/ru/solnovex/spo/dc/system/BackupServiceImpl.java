/*
 * Creates and restores PostgreSQL dumps of the configured database by running pg_dump and
 * pg_restore through CommandHelper, and keeps the dump files in a backup folder under
 * SystemService's current path. The command templates are filled from DatabaseConfig and split
 * into argument arrays. After maclabel lines and blank lines are stripped, the tools' output must
 * be empty for a run to count as successful. A successful restore triggers a service restart
 * through ApplicationLifecycleService, and getBackUpNames lists the dump names that
 * doRestoreFromFile resolves against that folder.
 */
package ru.solnovex.spo.dc.system;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.dc.config.DatabaseConfig;

@Service
@RequiredArgsConstructor
public class BackupServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(BackupServiceImpl.class);

    /**
     * Passed unchanged to CommandHelper.launch for both backup and restore runs.
     */
    private static final Integer BACKUP_TIMEOUT = 1800;

    private static final String BACKUP_FOLDER = "backup";

    private static final String BACKUP_EXTENSION = ".backup";

    /**
     * Backup files are named with this pattern followed by .backup, giving
     * year.month.day_hour.minute.second.backup.
     */
    private static final String BACKUP_NAME_FORMAT = "yyyy.MM.dd_HH.mm.ss";

    /**
     * Each [split] marks an argument boundary, so every piece becomes one argument after
     * substitution; -Fc writes pg_dump's custom archive format, which is the format pg_restore
     * reads.
     */
    private static final String COMMAND_BACKUP = "pg_dump[split]-Fc[split]--dbname=postgresql://{login}:{password}@{host}:{port}/{dbname}" +
        "[split]-f[split]{path}";

    /**
     * -c makes pg_restore drop existing database objects before recreating them from the archive.
     */
    private static final String COMMAND_RESTORE = "pg_restore[split]-c[split]--dbname=postgresql://{login}:{password}@{host}:{port}/{dbname}" +
        "[split]{path}";

    private final CommandHelper commandHelper;

    private final DatabaseConfig databaseConfig;

    private final SystemService systemService;

    private final ApplicationLifecycleService applicationLifecycleService;

    public List<String> getBackUpNames() throws IOException {
        String basePath = getBasePath();

        // Creating the folder on first use means listFiles always runs against an existing
        // directory.
        Files.createDirectories(Paths.get(basePath));

        File directory = new File(basePath);

        List<File> files = Arrays.stream(directory.listFiles()).filter(File::isFile).collect(Collectors.toList());

        if (null == files)
            return new ArrayList<>();

        // Files are ordered oldest modification first, and only bare file names are returned, not
        // paths.
        files.sort(Comparator.comparing(File::lastModified));

        return files.stream().map(File::getName).collect(Collectors.toList());
    }

    public boolean doDatabaseBackup() {
        try {
            String basePath = getBasePath();

            Files.createDirectories(Paths.get(basePath));

            String filename = (new SimpleDateFormat(BACKUP_NAME_FORMAT)).format(new Timestamp(System.currentTimeMillis()));

            // basePath already ends with a separator, so the name is appended directly.
            String fullPath = basePath + filename + BACKUP_EXTENSION;

            log.info("Storing DB backup to: {}", fullPath);

            String[] cmd = bakeCommand(COMMAND_BACKUP, fullPath);

            // Any output left after cleaning is treated as an error, and an empty reply means
            // success.
            String out = removeAstraWarnings(commandHelper.launch(BACKUP_TIMEOUT, cmd));

            if(!out.isEmpty()) {
                // The message carries the output length and its text, so the logged failure shows
                // exactly what the tool printed.
                throw new IOException("(" + out.length() + ") '" + out + "'");
            }

            return true;
        } catch (IOException | InterruptedException ex) {
            // Failures are logged and reported as false instead of being thrown to the caller.
            log.error("Executing backup command: FAILED", ex);
        }
        return false;
    }

    public boolean doRestoreFromFile(String filename) {
        try {
            String basePath = getBasePath();

            // The name is checked before any command runs, so a restore can only target files
            // inside the backup folder.
            checkBackupFileName(basePath, filename);

            String fullPath = basePath + filename;

            log.info("RESTORE DB from: {}", fullPath);

            String[] cmd = bakeCommand(COMMAND_RESTORE, fullPath);

            String out = removeAstraWarnings(commandHelper.launch(BACKUP_TIMEOUT, cmd));

            if(!out.isEmpty()) {
                throw new IOException("(" + out.length() + ") '" + out + "'");
            }

            // The restart happens only after a clean restore; any failure skips it and returns
            // false.
            applicationLifecycleService.doServiceRestart();
            return true;
        } catch (IOException | InterruptedException ex) {
            log.error("Executing restore command: FAILED", ex);
        }

        return false;
    }

    private String getBasePath() {
        return systemService.getCurrentPath() + File.separatorChar + BACKUP_FOLDER + File.separatorChar;
    }

    private void checkBackupFileName(String basePath, String filename) throws IOException {
        if (null == filename) {
            throw new IOException("Backup file name is not specified");
        }
        try {
            // Both paths are normalized so that .. segments resolve first: with base /app/backup,
            // ../x becomes /app/x and is rejected, a/../b.backup becomes /app/backup/b.backup and
            // is accepted, and . resolves to the base itself and is rejected.
            Path base = Paths.get(basePath).toAbsolutePath().normalize();
            Path target = base.resolve(filename).normalize();
            if (!target.startsWith(base) || target.equals(base)) {
                throw new IOException("Backup file is outside of backup folder: " + filename);
            }
        } catch (InvalidPathException ex) {
            // Wrapping the error keeps malformed names on the IOException path that
            // doRestoreFromFile already catches.
            throw new IOException(ex);
        }
    }

    private String[] bakeCommand(String template, String path) {
        // Placeholders are substituted before splitting on the literal [split] marker, so a
        // configured value that contains spaces still stays a single argument.
        return template
            .replace("{password}", databaseConfig.getPassword())
            .replace("{login}", databaseConfig.getUsername())
            .replace("{dbname}", databaseConfig.getDbName())
            .replace("{host}", databaseConfig.getHost())
            .replace("{port}", databaseConfig.getPort())
            .replace("{path}", path)
            .split("\\[split\\]");
    }

    // Чистим вывод от предупреждений Astra (строки с maclabel) и пустых строк
    private String removeAstraWarnings(String reply) {
        try {
            if(null != reply) {
                String separator = System.getProperty("line.separator");

                String[] splitted = reply.split(separator);
                StringBuilder builder = new StringBuilder();

                for(String line : splitted) {
                    // Пропускаем строки с maclabel
                    if(line.contains("maclabel")) {
                        continue;
                    }

                    // Kept lines are trimmed and joined with the separator, and the final trim
                    // drops the trailing one, so output made only of maclabel or blank lines
                    // becomes empty.
                    String out = line.trim();
                    if(out.length() > 0) {
                        builder.append(out).append(separator);
                    }
                }

                reply = builder.toString().trim();
            }
        } catch (Exception e) {
            // On an unexpected error the reply is returned unchanged, so callers see its full text
            // and treat it as a failure.
            log.error(e.toString(), e);
        }

        return reply;
    }

}
