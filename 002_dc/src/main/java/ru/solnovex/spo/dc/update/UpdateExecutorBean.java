/*
 * Runs a self-update one run at a time: it extracts an uploaded tar into an updates folder under
 * the current path, saves the current top-level files into a backup tar named after the running
 * version, copies the extracted top-level files over the current directory, deletes entries whose
 * names contain ".tar", then asks the lifecycle service to restart. Progress lives in step, which
 * getStatus reports as a share of MAX_STEP, and inProgress marks a running update. An exception
 * from any stage ends the run without restarting.
 */
package ru.solnovex.spo.dc.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.rauschig.jarchivelib.ArchiveFormat;
import org.rauschig.jarchivelib.Archiver;
import org.rauschig.jarchivelib.ArchiverFactory;
import org.rauschig.jarchivelib.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.system.ApplicationLifecycleService;
import ru.solnovex.spo.dc.system.SystemService;
import ru.solnovex.spo.dc.version.VersionHandler;

/**
 * Class for update procedure execution.
 */
@Component
public class UpdateExecutorBean {
    private static final Logger log = LoggerFactory.getLogger(UpdateExecutorBean.class);

    private final SystemService systemService;
    private final VersionHandler versionHandler;
    private final ApplicationLifecycleService applicationLifecycleService;

    /**
     * Counts finished stages from 0 to MAX_STEP; it is not reset when a run starts, and is first
     * set to 1 once unpacking is done.
     */
    private int step = 0;
    private static final int MAX_STEP = 4;

    private final AtomicBoolean inProgress = new AtomicBoolean(false);

    public UpdateStatus getStatus() {
        // Float division keeps fractions, e.g. step 2 gives 2/4 = 0.5, so 50 percent.
        int progressInPercent = (int) ((100f) * ((float) step / MAX_STEP));

        // The two-argument constructor sets success to the opposite of inProgress, so any status
        // read while idle reports success as true.
        return new UpdateStatus(inProgress.get(), progressInPercent);
    }

    /**
     * This method executes asynchronously and has several steps: manipulation with
     * user files and restart procedure.
     *
     * @see ru.solnovex.spo.dc.system.ApplicationLifecycleService for restart procedure
     * @param filename uploaded filename
     */
    @Async
    public void executeUpdate(String filename) {

        // lock
        if (inProgress.get()) {
            // A second call made while the flag is set returns without doing anything.
            return;
        }
        inProgress.set(true);

        // Resolved before the try so the failure log can print it.
        Path updatesPath = Paths.get(systemService.getCurrentPath(), systemService.getUpdates());

        // try to unpack
        try {
            String currentDir = systemService.getCurrentPath();
            Files.createDirectories(updatesPath);
            unpackArchive(new File(filename), updatesPath.toFile());

            // Stage 1 means the archive has been extracted into the updates folder.
            step = 1;
            // The backup runs before files are overwritten, so the tar holds the files as they
            // were before the update.
            backupCurrentInstance();
            step++;
            // place new files
            moveFolderContent(updatesPath, Paths.get(currentDir));
            // Stage 3 means the new files are in place; the deletion that follows removes ".tar"
            // entries from the current directory, including the uploaded archive if it sits there.
            step++;
            // delete archive files from the current directory
            deleteFiles(new File(currentDir));

            // unlock
            inProgress.set(false);
        }
        catch (Exception ex) {
            log.error(ex.toString());
            // The logged step shows which stage failed; returning here skips the restart, while
            // the finally block still clears the flag.
            log.error("update failed {} to {} step {}", filename, updatesPath, step);
            return;
        } finally {
            inProgress.set(false);
        }

        // Reaching step 4 makes getStatus report 100 percent just before the restart.
        step ++;
        // restart to apply new version
        applicationLifecycleService.doServiceRestart();
    }

    private void unpackArchive(File archive, File dist) throws IOException {

        Archiver archiver = ArchiverFactory.createArchiver(ArchiveFormat.TAR);
        archiver.extract(archive, dist);
    }

    private void backupCurrentInstance() throws Exception {
        String currentDir = systemService.getCurrentPath();

        // The backup is named after the raw version, e.g. "<version>.tar"; a second backup of the
        // same version replaces it because FileOutputStream truncates the file.
        Path backupPath = Paths.get(currentDir, systemService.getBackup(), versionHandler.getRawVersion() + ".tar");
        Files.createDirectories(backupPath.getParent());
        try (FileOutputStream fos = new FileOutputStream(backupPath.toFile());
             TarArchiveOutputStream aos = (TarArchiveOutputStream) new ArchiveStreamFactory()
             .createArchiveOutputStream(ArchiveStreamFactory.TAR, fos)) {

            // GNU long-file mode lets entry names longer than 100 characters be written.
            aos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);

            compressFiles(aos, currentDir);
        }
    }

    private void compressFiles(TarArchiveOutputStream aos, String sourceDir) {
    	File sourceDirFile = new File(sourceDir);
        // Only top-level entries are listed; listFiles returns null when the path is not a
        // readable directory.
        File[] files = sourceDirFile.listFiles();
        if (files == null) {
            log.warn("No files found in directory: {}", sourceDir);
            return;
        }
    	for (File file : files) {
             // Directories, including the backup and updates folders, are left out; so are files
             // that cannot be opened for both read and write.
             if (file.isDirectory() || isFileLocked(file)) {
             } else {
                 compressFile(aos, file);
                 log.info("Archiving for file {}", file);
             }
         }
        try {
            // Finishing writes the end-of-archive records; an error is only logged, so the backup
            // stage still counts as done.
            aos.finish();
            aos.flush();
        } catch (IOException e) {
            log.error("Failed to finish archiving: {}", e.getMessage());
        }
    }

    private void compressFile(TarArchiveOutputStream aos, File file) {
        long initialSize = file.length();

        try (FileInputStream fis = new FileInputStream(file)) {
            String currentDir = systemService.getCurrentPath();
            // Entry names are relative to the current path, e.g. "<current>/app.jar" becomes
            // "app.jar".
            TarArchiveEntry entry = new TarArchiveEntry(
                file,
                Paths.get(currentDir).relativize(file.toPath()).toString()
            );
            aos.putArchiveEntry(entry);

            long bytesCopied = IOUtils.copy(fis, aos);
            aos.closeArchiveEntry();

            // The header size comes from the length read before copying, so a file that grew or
            // shrank is reported here.
            if (bytesCopied != initialSize) {
                log.warn("File size changed during archiving: {} (expected: {}, actual: {})",
                        file.getName(), initialSize, bytesCopied);
            }
        } catch (Exception e) {
            log.error("Archiving failed for file {} with cause {}", file, e.getMessage());
            try {
                // A failed file is logged and the loop in compressFiles goes on to the next file.
                aos.closeArchiveEntry();
            } catch (IOException ex) {
                log.warn("Failed to close archive entry for {}: {}", file, ex.getMessage());
            }
        }
    }

    private boolean isFileLocked(File file) {
        // Opening with WRITE fails for read-only or otherwise inaccessible files, which are then
        // treated as locked; no lock is actually acquired.
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            return false;
        } catch (IOException e) {
            log.warn("File appears to be locked: {}", file);
            return true;
        }
    }

    private void moveFolderContent(Path sourceFolder, Path destinationFolder) {
        // requireNonNull throws if the updates folder cannot be listed, and executeUpdate turns
        // that into a failed run.
        for (File file: Objects.requireNonNull(sourceFolder.toFile().listFiles())) {
            if (!file.isDirectory()) {
                moveFile(file, destinationFolder);
            }
        }
    }

    private void moveFile(File file, Path destinationFolder) {
        // The target keeps the source file's name and overwrites any existing file; the source
        // copy stays in the updates folder.
        String dest = Paths.get(destinationFolder.toString(), file.getName()).toString();

        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
             FileOutputStream fos = new FileOutputStream(dest)) {
            // The whole file is read with a single read into a buffer sized by available(); for an
            // empty file, read returns -1 and the update is aborted.
            int size = bis.available();
            byte[] b = new byte[size];

            int countOfBytes = bis.read(b);
            if (countOfBytes == -1) {
                throw new RuntimeException("empty file");
            }
            fos.write(b);
        } catch (Exception e) {
            log.error("Moving failed for file {} with cause {}", file, e.getMessage());
            // Rethrowing stops executeUpdate before the deletion stage and the restart.
            throw new RuntimeException(e);
        }
    }

    private void deleteFiles(File sourceDir) {
        File[] files = sourceDir.listFiles();
        if (files == null) {
            log.warn("No files found to deletion in directory: {}", sourceDir);
            return;
        }
        for (File file : files) {
            // This is a substring match, so names like "x.tar.gz" are also deleted; entries that
            // fail to delete are skipped without a log.
            if (file.getName().contains(".tar") && file.delete()) {
                log.info("The file {} has been deleted", file);
            }
        }
    }

    public UpdateExecutorBean(final SystemService systemService, final VersionHandler versionHandler, final ApplicationLifecycleService applicationLifecycleService) {
        this.systemService = systemService;
        this.versionHandler = versionHandler;
        this.applicationLifecycleService = applicationLifecycleService;
    }
}
