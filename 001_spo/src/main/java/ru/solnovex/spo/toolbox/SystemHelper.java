/*
 * Derives recording start and stop timestamps and durations for video files, reports disk space
 * for a path, and finds mounted storage that identifies itself as "copcam". On Windows, the file's
 * creation and modification times give the start, stop and duration directly. Elsewhere, FFprobe
 * reads the duration and the start is computed back from the modification time. Unless the
 * configured camera model is CM_7412V2, those Linux timestamps are then shifted by the system UTC
 * offset. That offset is re-read from the shell at most once a minute and kept in a shared static
 * formatter guarded by a lock.
 */
package ru.solnovex.spo.toolbox;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.filechooser.FileSystemView;

import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.probe.FFmpegFormat;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.enums.CameraModel;
import ru.solnovex.spo.primitives.DiskSpaceInfo;
import ru.solnovex.spo.primitives.FileAttributes;
import ru.solnovex.spo.system.SystemDetector;
import ru.solnovex.spo.usb.detectors.main.USBDeviceDetectorManager;
import ru.solnovex.spo.usb.detectors.main.USBStorageDevice;

@Component
public class SystemHelper {
    private static final Logger log = LoggerFactory.getLogger(SystemHelper.class);

    /**
     * Read once at class load; getFileAttributes branches on WINDOWS, while getDiskSpaceInfo and
     * findCopcamPaths ask systemDetector instead.
     */
    private static final String OS = System.getProperty("os.name").toLowerCase();
    private static final String WIN = "win";
    private static final String UTC = "UTC";
    private static final String COPCAM = "copcam";
    private static final boolean WINDOWS = OS.contains(WIN);

    /**
     * Starts at the epoch so that the first fixTimeLinux call always triggers a timezone query.
     */
    private static Date lastTzQuery = new Date(0);
    private static final long TZ_QUERY_RATE = 60; // seconds

    /**
     * SimpleDateFormat is not thread-safe, so both formatters are touched only inside blocks
     * synchronized on object; DF_SYS stays in the JVM default zone until queryTz replaces it.
     */
    private static final SimpleDateFormat DF_UTC = new SimpleDateFormat("ddMMyyHHmmss");
    private static final SimpleDateFormat DF_SYS = new SimpleDateFormat("ddMMyyHHmmss");

    static {
        DF_UTC.setTimeZone(TimeZone.getTimeZone(UTC));
    }

    private final Object object = new Object();

    private final Config config;
    private final CommandHelper commandHelper;
    private final SystemDetector systemDetector;

    public SystemHelper(final Config config, final CommandHelper commandHelper, final SystemDetector systemDetector) {
        this.config = config;
        this.commandHelper = commandHelper;
        this.systemDetector = systemDetector;
    }

    public FileAttributes getFileAttributes(Logger logger, Path entry) throws IOException {
        BasicFileAttributes view = Files.readAttributes(entry, BasicFileAttributes.class);
        long stopTime = view.lastModifiedTime().toMillis();
        if (WINDOWS) {
            return getFileAttributesOnWindows(view, stopTime, logger);
        }
        return getFileAttributesOnLinux(entry, stopTime, logger);
    }

    /**
     * Returns total and free bytes; any failure is logged and reported as 0 total and 0 free
     * rather than thrown.
     */
    public DiskSpaceInfo getDiskSpaceInfo(String path) {
        try {
            if (systemDetector.isWindows()) {
                // On Windows the whole volume holding the path is queried for the space usable by
                // this JVM; elsewhere File reports the partition's unallocated space.
                FileStore store = Files.getFileStore(Paths.get(path).getRoot());
                return new DiskSpaceInfo(store.getTotalSpace(), store.getUsableSpace());
            } else {
                File file = new File(path);
                return new DiskSpaceInfo(file.getTotalSpace(), file.getFreeSpace());
            }
        } catch (Exception e) {
            log.error("path: {}", path, e);
            return new DiskSpaceInfo(0L, 0L);
        }
    }

    public List<String> findCopcamPaths() {
        if (systemDetector.isWindows()) {
            return getListByFileSystem(FileSystemView.getFileSystemView());
        } else {
            return getListByAttachedUSBDevices(new USBDeviceDetectorManager());
        }
    }

    /**
     * Matches case-insensitively on any part of the drive's display name, so a label such as
     * "COPCAM (E:)" qualifies; a root that fails to resolve is logged and skipped.
     */
    private List<String> getListByFileSystem(FileSystemView fsv) {
        List<String> pathList = new ArrayList<>();
        for (File path : File.listRoots()) {
            log.info("PATH: {}", path);
            try {
                String label = FileSystemView.getFileSystemView().getSystemDisplayName(path);
                if (label.toLowerCase().contains(COPCAM)) {
                    pathList.add(path.getAbsolutePath());
                }
            } catch (Exception e) {
                log.warn("path: {}", path, e);
            }
        }
        return pathList;
    }

    /**
     * Requires the device name to equal "copcam" ignoring case, not merely contain it, and returns
     * each root directory with a trailing slash.
     */
    private List<String> getListByAttachedUSBDevices(USBDeviceDetectorManager manager) {
        List<String> pathList = new ArrayList<>();
        for (USBStorageDevice dev : manager.getRemovableDevices()) {
            log.info("PATH: {}", dev);
            try {
                if (null != dev.getDeviceName() && dev.getDeviceName().toLowerCase().equals(COPCAM)) {
                    pathList.add(dev.getRootDirectory().getAbsolutePath() + "/");
                }
            } catch (Exception e) {
                log.warn("path: {}", dev, e);
            }
        }
        return pathList;
    }

    /**
     * Duration is modification time minus creation time in milliseconds, e.g. created at 1000 and
     * modified at 61000 gives 60000.
     */
    private FileAttributes getFileAttributesOnWindows(BasicFileAttributes view, long stopTime, Logger logger) {
        long startTime = view.creationTime().toMillis();
        long duration = stopTime - startTime;
        Timestamp creationTime = new Timestamp(startTime);
        Timestamp lastModifiedTime = new Timestamp(stopTime);
        return new FileAttributes(creationTime, lastModifiedTime, duration);
    }

    /**
     * Throws IOException when FFprobe cannot run or cannot read the file.
     */
    private FileAttributes getFileAttributesOnLinux(Path entry, long stopTime, Logger logger) throws IOException {
        FFprobe ffprobe = new FFprobe();
        FFmpegProbeResult probeResult = ffprobe.probe(entry.toString());
        FFmpegFormat format = probeResult.getFormat();
        // FFprobe reports seconds as a double; e.g. 12.5 s becomes 12500 ms, and a stop of 100000
        // ms yields a start of 87500 ms.
        long duration = (long) (format.duration * 1000);
        long startTime = stopTime - duration;
        Timestamp creationTime;
        Timestamp lastModifiedTime;
        if (config.getSettings().getCameraModelSupport().equals(CameraModel.CM_7412V2.getName())) {
            creationTime = new Timestamp(startTime);
            lastModifiedTime = new Timestamp(stopTime);
        } else {
            creationTime = new Timestamp(fixTimeLinux(logger, new Date(startTime)).getTime());
            lastModifiedTime = new Timestamp(fixTimeLinux(logger, new Date(stopTime)).getTime());
        }
        return new FileAttributes(creationTime, lastModifiedTime, duration);
    }

    /**
     * Formats the instant's UTC wall-clock fields and parses them back in the system zone, which
     * shifts the instant by the zone offset. With offset +03:00, 12:00:00 UTC formats as ...120000
     * and parses as 12:00 local, i.e. 09:00 UTC. The pattern has no milliseconds, so they are
     * dropped. On any error the original date is returned unchanged.
     */
    private Date fixTimeLinux(Logger logger, Date original) {
        try {
            if (Utils.secondsBetween(new Date(), lastTzQuery) > TZ_QUERY_RATE) {
                queryTz(logger);
            }
            String fmt = utcFormat(original);
            logger.info("TZ: fmt={}", fmt);
            Date fixed = sysParse(fmt);
            logger.info("TZ: fixed={}, original={}", fixed, original);
            return fixed;
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
        }
        return original;
    }

    /**
     * lastTzQuery is set before the offset is parsed, so if ZoneId.of rejects the command output,
     * the next attempt still waits out the rate interval; output such as "+03:00" is accepted by
     * ZoneId.of as an offset ID.
     */
    private void queryTz(Logger logger) throws IOException {
        String tzOffset = commandHelper.execCommand("date +%:z").trim();
        lastTzQuery = new Date();
        ZoneId id = ZoneId.of(tzOffset);
        TimeZone tz = TimeZone.getTimeZone(id);
        setSysTimezone(tz);
        logger.info("TZ: offset={}, id={}, zone={}", tzOffset, id, tz.getDisplayName());
    }

    private String utcFormat(Date original) {
        synchronized (object) {
            return DF_UTC.format(original);
        }
    }

    private Date sysParse(String fmt) throws ParseException {
        synchronized (object) {
            return DF_SYS.parse(fmt);
        }
    }

    private void setSysTimezone(TimeZone tz) {
        synchronized (object) {
            DF_SYS.setTimeZone(tz);
        }
    }
}
