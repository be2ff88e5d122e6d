/*
 * Windows implementation of the platform operations. Disk space is read on a shared single-thread
 * executor and waited on for at most one second. Shell commands are wrapped for cmd /c. The folder
 * getters return backslash-delimited fragments fixed in constants, and the remaining methods
 * return constants or pass their input back unchanged.
 */
package ru.solnovex.spo.dc.system;

import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import ru.solnovex.spo.dc.exceptions.PossibleProblemWithStorageException;
import ru.solnovex.spo.dc.storage.DiskSpaceInfo;
import ru.solnovex.spo.dc.toolbox.SingleThreadExecutor;

@Slf4j
@AllArgsConstructor
public class WindowsSystemServiceImpl implements SystemService {
    private static final String PATH_ROOT = "file:/";
    private static final String RESTART_SERVICE = "net stop dc & net start dc";
    private static final String TMP = "\\updates\\tmp\\";
    private static final String UPDATES = "\\updates\\";
    private static final String BACKUP = "\\updates\\backup\\";
    private static final String UPLOAD = "\\upload\\";

    private final SingleThreadExecutor singleThreadExecutor;

    @Override
    public DiskSpaceInfo getDiskSpaceInfo(String path) {
        // The FileStore lookup runs on the executor thread, so a slow or unresponsive storage
        // query cannot block the caller beyond the timeout below.
        Future<FileStore> future = singleThreadExecutor.submit(getFileStoreAsTask(path));
        try {
            FileStore store = future.get(1, TimeUnit.SECONDS);
            return new DiskSpaceInfo(store.getTotalSpace(), store.getUsableSpace());
        } catch (Exception ex) {
            // Timeout or interruption is escalated as a storage problem; any other failure, such
            // as an ExecutionException from the lookup, is logged and reported as zero total and
            // zero usable space.
            if (ex instanceof TimeoutException || ex instanceof InterruptedException) {
                log.error("Не удалось получить FileStore по таймауту.");
                throw new PossibleProblemWithStorageException(ex);
            }
            log.error("path: {}", path, ex);
            return new DiskSpaceInfo(0L, 0L);
        } finally {
            // Cancelling with interruption stops a lookup that is still running so it does not
            // keep occupying the single worker thread; on a completed future it has no effect.
            future.cancel(true);
        }
    }

    @Override
    public String getCurrentPath() {
        return Paths.get("").toAbsolutePath().toString();
    }

    @Override
    public String[] getFullCmd(String cmd) {
        // cmd /c runs the string as one shell command line and then exits, so operators such as
        // the & in the restart command are interpreted by cmd.
        return new String[]{"cmd", "/c", cmd};
    }

    @Override
    public Set<String> getAddressByDeviceNames() {
        // No device-name lookup on Windows: each call returns a new, empty, mutable set.
        return new HashSet<>();
    }

    @Override
    public String getPathRoot() {
        return PATH_ROOT;
    }

    @Override
    public String getRestartCommand() {
        return RESTART_SERVICE;
    }

    @Override
    public String getTmp() {
        return TMP;
    }

    @Override
    public String getUpload() {
        return UPLOAD;
    }

    @Override
    public String getUpdates() {
        return UPDATES;
    }

    @Override
    public String getBackup() {
        return BACKUP;
    }

    @Override
    public String handleRemotePath(String remotePath) {
        return remotePath;
    }

    private Callable<FileStore> getFileStoreAsTask(String path) {
        // Uses the root of the path, for example C:\data\x gives C:\, so totals describe the whole
        // drive; a relative path has no root, so the lookup fails and the caller reports zero
        // space.
        return () -> Files.getFileStore(Paths.get(path).getRoot());
    }
}
