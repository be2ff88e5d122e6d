/*
 * Inspects the files on a USB camera's storage to set maintenance flags for photos, high and low
 * resolution recordings and positioning data, deleting each file after it is examined.
 * handleCameraData clears the photo and recording flags, resolves the storage root through the
 * camera factory, then walks the root's direct entries using the current settings. JPEG files set
 * the photo flag, and MP4 files have their resolution compared with the configured high and low
 * strings. When requested, MP4 files also go through a positioning check. That check reads a .gps
 * track file produced beside the video and falls back to stored points for the camera. One
 * CameraMaintenance object is shared across all files, so a flag set true by any file stays true
 * for the rest of the scan.
 */
package ru.solnovex.spo.maintenance;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.camera.CameraFactory;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.CameraMaintenance;
import ru.solnovex.spo.crm.model.Settings;
import ru.solnovex.spo.crm.service.PointControlService;
import ru.solnovex.spo.gps.GpsExtractor;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.FileAttributes;
import ru.solnovex.spo.primitives.TrackPoint;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.toolbox.CommandHelper;
import ru.solnovex.spo.toolbox.SystemHelper;

@Service
public class CameraDataChecker {

    private static final Logger log = LoggerFactory.getLogger(CameraDataChecker.class);

    private final Config config;
    private final SystemHelper systemHelper;
    private final CommandHelper commandHelper;
    private final CameraFactory cameraFactory;
    private final GpsExtractor gpsExtractor;
    private final PointControlService pointControlService;


    public void handleCameraData(UsbCamera usbCamera, CameraMaintenance maintenance, Timestamp start, boolean isCheckingGlonass) {
        // Only the photo and recording flags are cleared here, so earlier results do not survive a
        // scan that finds no matching files; the positioning flag keeps its previous value until a
        // video is checked.
        resetMaintenanceFlags(maintenance);

        getCameraRootPath(usbCamera)
                .ifPresentOrElse(
                        root -> processAllFiles(root, maintenance, usbCamera, start, isCheckingGlonass),
                        () -> log.warn("No storage path for camera: {}", usbCamera.getCamera().getId())
                );
    }

    private void resetMaintenanceFlags(CameraMaintenance maintenance) {
        maintenance
                .setLowRecordings(false)
                .setHighRecordings(false)
                .setPhoto(false);
    }

    /**
     * Returns empty both when the camera has no storage path and when resolving throws, because a
     * null returned from map becomes an empty Optional.
     */
    private Optional<Path> getCameraRootPath(UsbCamera usbCamera) {
        return Optional.ofNullable(usbCamera.getStoragePath())
                .map(pathStr -> {
                    try {
                        return cameraFactory.resolvePath(usbCamera, Paths.get(pathStr));
                    } catch (Exception e) {
                        log.error("Failed to resolve path: {}", pathStr, e);
                        return null;
                    }
                });
    }

    /**
     * Settings are read once, so every file in one scan is judged against the same resolution
     * strings. Only the root's direct entries are visited. An error opening the directory is
     * logged and swallowed, leaving the cleared flags as the result.
     */
    private void processAllFiles(Path root, CameraMaintenance maintenance, UsbCamera usbCamera, Timestamp start, boolean isCheckingGlonass) {
        Settings settings = config.getSettings();

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(root)) {
            stream.forEach(path ->
                    processFileWithSettings(
                            path,
                            maintenance,
                            usbCamera,
                            start,
                            isCheckingGlonass, settings));
        } catch (IOException | SecurityException e) {
            log.error("Failed to open directory stream for: {}", root, e);
        }
    }

    private void processFileWithSettings(Path path,
                                         CameraMaintenance maintenance,
                                         UsbCamera usbCamera,
                                         Timestamp start,
                                         boolean isCheckingGlonass,
                                         Settings settings) {
        // A file whose content type cannot be detected is skipped but still deleted. If probing or
        // deleting throws an IOException, the file stays in place, the error is logged, and the
        // scan continues with the next entry.
        try {
            Optional.ofNullable(Files.probeContentType(path))
                    .ifPresent(type -> {
                        checkFile(maintenance, path, type, settings.getCameraSettingsVideoResolution(), settings.getCameraSettingsVideoResolutionLow());
                        if (isCheckingGlonass && "video/mp4".equals(type)) {
                            checkGlonass(maintenance, usbCamera, path, start, true);
                        }
                    });

            // A non-empty subdirectory makes deleteIfExists throw, and that is logged by the catch
            // below.
            Files.deleteIfExists(path);

        } catch (IOException e) {
            log.warn("Error processing file {}: {}", path.getFileName(), e.getMessage());
        }
    }

    /**
     * The resolution test is a substring match: both values of the pair must appear somewhere in
     * the settings string. For example, a setting of "1920x1080" with values "1920" and "1080"
     * sets the high flag. One video can set both flags, and flags are only ever set true here.
     */
    private void checkFile(CameraMaintenance maintenance, Path path, String type, String highResolution, String lowResolution) {
        if ("image/jpeg".equals(type)) {
            maintenance.setPhoto(true);
        }

        if ("video/mp4".equals(type)) {
            Pair<String, String> params = commandHelper.getVideoResolution(path);
            if (highResolution.contains(params.getLeft()) && highResolution.contains(params.getRight())) {
                maintenance.setHighRecordings(true);
            }
            if (lowResolution.contains(params.getLeft()) && lowResolution.contains(params.getRight())) {
                maintenance.setLowRecordings(true);
            }
        }
    }

    /**
     * Only videos whose creation date is today get checked; a null creation time skips the check.
     * If reading the attributes throws, the check still goes ahead.
     */
    private void checkGlonass(CameraMaintenance maintenance,
                              UsbCamera usbCamera,
                              Path path,
                              Timestamp start,
                              boolean isCheckingGlonass) {
        if (!isCheckingGlonass) return;

        Logger logger = SlotLoggerFactory.get(usbCamera);

        try {
            FileAttributes fileAttributes = systemHelper.getFileAttributes(logger, path);
            Timestamp createdAt = fileAttributes.getCreationTime();

            if (!isFileCreatedToday(createdAt)) return;
        } catch (IOException e) {
            log.warn("Error checking file {}: {}", path.getFileName(), e.getMessage());
        }

        String src = path.toAbsolutePath().toString();
        gpsExtractor.extract(usbCamera, src);

        // Track points are read from the video's absolute path with .gps appended and parsed
        // according to the camera model name.
        List<TrackPoint> trackPoints = cameraFactory.readTrackPoints(
                Paths.get(src + ".gps"),
                usbCamera.getCameraModel().getName()
        );

        // A single valid point marks positioning as working. Otherwise the stored-points query for
        // the camera decides the flag.
        boolean valid = trackPoints.stream().anyMatch(TrackPoint::isValid);
        maintenance.setGlonass(valid);

        if (!maintenance.getGlonass()) {
            maintenance.setGlonass(handleTrackPointsByLastMonth(usbCamera.getCamera().getId(), start));
        }
    }

    private boolean handleTrackPointsByLastMonth(Long cameraId, Timestamp start) {
        // end is one month before start, so a start of 15 March gives an end of 15 February; both
        // values are passed to the service in that order.
        Timestamp end = Timestamp.valueOf(start.toLocalDateTime().minusMonths(1));
        return pointControlService.hasPointsForCameraInPeriod(cameraId, start, end);
    }

    /**
     * Both dates use the JVM default time zone, so whether a file counts as created today depends
     * on the local calendar day.
     */
    private boolean isFileCreatedToday(Timestamp timestamp) {
        if (Objects.isNull(timestamp)) return false;

        LocalDate date = timestamp.toLocalDateTime().toLocalDate();

        LocalDate today = LocalDate.now();

        return date.equals(today);
    }

    public CameraDataChecker(
            final Config config,
            final SystemHelper systemHelper,
            final CommandHelper commandHelper,
            final CameraFactory cameraFactory,
            final GpsExtractor gpsExtractor,
            final PointControlService pointControlService
            ) {
        this.config = config;
        this.systemHelper = systemHelper;
        this.commandHelper = commandHelper;
        this.cameraFactory = cameraFactory;
        this.gpsExtractor = gpsExtractor;
        this.pointControlService = pointControlService;
    }
}
