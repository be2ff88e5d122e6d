/*
 * Applies a software update from a downloaded tar.gz archive and then requests a service restart,
 * with progress visible through getStatus. executeUpdate runs asynchronously: it unpacks into an
 * updates folder under the working directory, archives the working directory's top-level files
 * into a version-named backup tar, moves the unpacked top-level files over the current ones and
 * finally asks for the restart. The inProgress flag and the step counter are shared between that
 * worker and getStatus callers, and the flag lets only one update run at a time.
 */
package ru.solnovex.spo.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.rauschig.jarchivelib.ArchiveFormat;
import org.rauschig.jarchivelib.ArchiverFactory;
import org.rauschig.jarchivelib.CompressionType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.primitives.UpdateStatus;
import ru.solnovex.spo.services.ApplicationLifecycleService;
import ru.solnovex.spo.version.VersionHandler;

/**
 * Class for update procedure execution.
 */
@Component
public class UpdateExecutorBean {
    private static final Logger log = LoggerFactory.getLogger(UpdateExecutorBean.class);

    /**
     * Joined to the working directory these give cwd/updates and cwd/updates/backup; the backup
     * folder sits inside the updates folder but is a directory, so moveFolderContent leaves it
     * there.
     */
    private static final String UPDATES = "/updates/";
    private static final String BACKUP = "/updates/backup/";
    /**
     * Matches the four increments in executeUpdate: 1 after unpacking, 2 after backup, 3 after
     * moving, 4 just before restart.
     */
    private static final int MAX_STEP = 4;

    private final VersionHandler versionHandler;
    private final ApplicationLifecycleService applicationLifecycleService;

    private final AtomicBoolean inProgress = new AtomicBoolean(false);
    /**
     * Counts completed stages; reset to 0 at each start and left at the last reached value after a
     * failure.
     */
    private int step = 0;

    public UpdateStatus getStatus() {
        return new UpdateStatus(inProgress.get(), step, MAX_STEP);
    }

    /**
     * Unpacks the archive, backs up the current files, places the new ones and restarts the service.
     *
     * @param filename downloaded archive (tar.gz)
     */
    @Async
    public void executeUpdate(String filename) {
        // A second call while an update runs returns at once, doing nothing and reporting nothing.
        if (!inProgress.compareAndSet(false, true)) {
            return;
        }
        step = 0;
        Path currentPath = Paths.get("").toAbsolutePath();
        Path updatesPath = Paths.get(currentPath.toString(), UPDATES);
        try {
            Files.createDirectories(updatesPath);
            // A relative file name is resolved against the working directory; only files landing
            // at the top of the updates folder are moved later, not those in archive subfolders.
            ArchiverFactory.createArchiver(ArchiveFormat.TAR, CompressionType.GZIP)
                    .extract(new File(filename), updatesPath.toFile());
            step++;
            backupCurrentInstance(currentPath);
            step++;
            moveFolderContent(updatesPath, currentPath);
            step++;
        } catch (Exception ex) {
            log.error("update failed {} to {} step {}", filename, updatesPath, step, ex);
            return;
        } finally {
            // Runs both before the early return and before the restart, so getStatus shows
            // inProgress false as soon as the last stage ends or fails.
            inProgress.set(false);
        }
        step++;
        applicationLifecycleService.doServiceRestart();
    }

    /**
     * Writes an uncompressed tar named after the raw version holding only regular files directly
     * in the working directory; subfolders are not archived, and an earlier backup of the same
     * version is overwritten.
     */
    private void backupCurrentInstance(Path currentPath) throws IOException {
        Path backupPath = Paths.get(currentPath.toString(), BACKUP, versionHandler.getRawVersion() + ".tar");
        Files.createDirectories(backupPath.getParent());
        // listFiles returns null if the folder cannot be listed, and requireNonNull turns that
        // into an exception that aborts the update before the tar is opened.
        File[] files = Objects.requireNonNull(currentPath.toFile().listFiles(File::isFile));

        try (TarArchiveOutputStream aos = new TarArchiveOutputStream(new FileOutputStream(backupPath.toFile()))) {
            // GNU long-name mode allows file names longer than the 100 characters a plain tar
            // header holds.
            aos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            for (File file : files) {
                TarArchiveEntry entry = new TarArchiveEntry(file, file.getName());
                try (InputStream is = Files.newInputStream(file.toPath())) {
                    aos.putArchiveEntry(entry);
                    // Copies exactly the size recorded in the entry, which was taken from the
                    // file's length when the entry was created.
                    IOUtils.copyRange(is, entry.getSize(), aos);
                    aos.closeArchiveEntry();
                    log.info("Archiving for file {}", file);
                }
            }
        }
    }

    /**
     * Moves only regular files at the top of sourceFolder, replacing same-named files in
     * destinationFolder; directories stay behind.
     */
    private void moveFolderContent(Path sourceFolder, Path destinationFolder) throws IOException {
        for (File file : Objects.requireNonNull(sourceFolder.toFile().listFiles(File::isFile))) {
            Files.move(file.toPath(), destinationFolder.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public UpdateExecutorBean(final VersionHandler versionHandler,
                              final ApplicationLifecycleService applicationLifecycleService) {
        this.versionHandler = versionHandler;
        this.applicationLifecycleService = applicationLifecycleService;
    }
}
