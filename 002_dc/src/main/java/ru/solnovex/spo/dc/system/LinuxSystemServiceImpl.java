/*
 * Linux implementation of SystemService: fixed folder names, a restart command, /bin/sh wrapping
 * of commands, disk space queries and network address lookup. Disk queries run on a single-thread
 * executor with one-second limits, so a hung storage mount surfaces as
 * PossibleProblemWithStorageException instead of blocking. Any other disk failure yields zero
 * sizes. Hardware addresses come from listing interfaces in /proc/net/dev and reading each
 * interface's address file under /sys/class/net, skipping loopback, wireless and container
 * interfaces.
 */
package ru.solnovex.spo.dc.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.dc.exceptions.PossibleProblemWithStorageException;
import ru.solnovex.spo.dc.storage.DiskSpaceInfo;
import ru.solnovex.spo.dc.toolbox.SingleThreadExecutor;

@RequiredArgsConstructor
public class LinuxSystemServiceImpl implements SystemService {

    private static final Logger log = LoggerFactory.getLogger(LinuxSystemServiceImpl.class);

    private static final String PATH_ROOT = "file://";

    private static final String RESTART_SERVICE = "sudo service spo-dc restart";

    private static final String TMP = "/updates/tmp/";

    private static final String UPDATES = "/updates/";

    private static final String BACKUP = "/updates/backup/";

    private static final String UPLOAD = "/upload/";

    private final SingleThreadExecutor singleThreadExecutor;
    /**
     * Supplied through the constructor and returned by getCurrentPath.
     */
    private final String baseFolder;

    @Override
    public DiskSpaceInfo getDiskSpaceInfo(String path) {
        // File creation, total space and free space are separate tasks, each waited on for up to
        // one second, so a call can take about three seconds. The inner catches wrap even a
        // timeout in RuntimeException, which the outer catch recognises through getCause.
        Future<File> future = singleThreadExecutor.submit(() -> new File(path));

        try {
            File file = future.get(1, TimeUnit.SECONDS);

            Future<Long> totalSpaceFuture = singleThreadExecutor.submit(file::getTotalSpace);

            long totalSpace;
            try {
                totalSpace = totalSpaceFuture.get(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            Future<Long> freeSpaceFuture = singleThreadExecutor.submit(file::getFreeSpace);

            long freeSpace;
            try {
                freeSpace = freeSpaceFuture.get(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            return new DiskSpaceInfo(totalSpace, freeSpace);
        } catch (Exception ex) {
            // A timeout or interruption, direct or as the cause, is rethrown as a storage problem.
            // Any other failure is logged and reported as 0 total and 0 free bytes.
            if (ex instanceof TimeoutException || ex instanceof InterruptedException
                    || ex.getCause() instanceof TimeoutException || ex.getCause() instanceof InterruptedException) {
                log.error("Не удалось получить файл по таймауту.");
                throw new PossibleProblemWithStorageException(ex);
            } else {
                log.error("path: {}", path, ex);
                return new DiskSpaceInfo(0, 0);
            }
        } finally {
            // This affects only a File task whose wait timed out; a completed task ignores
            // cancellation.
            future.cancel(true);
        }
    }

    @Override
    public String getCurrentPath() {
        return baseFolder;
    }

    @Override
    public Set<String> getAddressByDeviceNames() {
        Set<String> addrs = new HashSet<>();

        for(String deviceName : getAvailableDeviceNames()) {
            // A failure reading one interface's address is logged, and the remaining interfaces
            // are still processed.
            try (FileReader reader = new FileReader("/sys/class/net/" + deviceName + "/address")) {
                String addr = new BufferedReader(reader).readLine();
                // Skips "lo", any name containing "wlan", and names starting with docker, veth or
                // br-.
                if ("lo".equals(deviceName) || deviceName.contains("wlan") || isDocker(deviceName)) {
                   continue;
                }

                // Example: "aa:bb:cc:dd:ee:ff" becomes "AA-BB-CC-DD-EE-FF"; the set drops
                // duplicates.
                addrs.add(addr.replaceAll(":", "-").toUpperCase());
            } catch(IOException ex) {
                log.error(ex.toString(), ex);
            }
        }

        return addrs;
    }

    private boolean isDocker(String deviceName) {
        return deviceName.startsWith("docker")
            || deviceName.startsWith("veth")
            || deviceName.startsWith("br-");
    }

    private List<String> getAvailableDeviceNames() {
        ArrayList<String> devices = new ArrayList<>();
        try (FileReader reader = new FileReader("/proc/net/dev")) {
            BufferedReader in = new BufferedReader(reader);
            String line = null;

            while ((line = in.readLine()) != null) {
                // Leading spaces are skipped and the text before the colon is taken as the
                // interface name. Header lines contain no colon and are not added.
                Matcher m = Pattern.compile("^ *(.*):").matcher(line);
                if(m.find()) {
                    devices.add(m.group(1));
                }
            }
        } catch (IOException ex) {
            log.error(ex.toString(), ex);
        }

        return devices;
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

    /**
     * The command is passed to /bin/sh -c, so the shell interprets pipes, quoting and redirection
     * in it.
     */
    @Override
    public String[] getFullCmd(String cmd) {
        // для Linux реализуем через /bin/sh
        return new String[] {"/bin/sh", "-c", cmd };
    }

    @Override
    public String handleRemotePath(String remotePath) {
        // Turns backslashes into forward slashes, so "a\b" becomes "a/b".
        return remotePath.replaceAll("\\\\", "/");
    }
}
