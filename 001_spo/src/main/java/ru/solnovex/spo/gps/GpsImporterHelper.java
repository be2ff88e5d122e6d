/*
 * Imports a camera file's GPS track into point records. It resolves the video under the storage
 * root, reuses or extracts a ".gps" sidecar, parses it for the camera's model, and replaces the
 * file's stored points. Points are first filtered to non-decreasing time order, then invalid
 * points and repeats within an already stored second are dropped. The file's GPS track state is
 * set to 3 when the extension is not allowed or no track could be obtained, and to 1 after
 * storing, even when no point was stored.
 */
package ru.solnovex.spo.gps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.camera.CameraFactory;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.model.Point;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.crm.service.PointControlService;
import ru.solnovex.spo.primitives.TrackPoint;
import ru.solnovex.spo.toolbox.ExtUtils;
import ru.solnovex.spo.toolbox.FileHelper;

/**
 * Gps info importer helper
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class GpsImporterHelper {

    private final Config config;
    private final ExtUtils extUtils;
    private final FileHelper fileHelper;
    private final GpsExtractor gpsExtractor;
    private final CameraFactory cameraFactory;
    private final FileControlService fileControlService;
    private final PointControlService pointControlService;
    private final CameraControlService cameraControlService;

    /**
     * Do import
     *
     * @param camFile  file to import
     * @throws IOException exception
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void doImport(final CamFile camFile) throws IOException {
        // Runs under REQUIRES_NEW, so this file's import uses its own transaction, separate from
        // any caller's.
        final String sourcePath = makeSourcePath(camFile);
        final String fullPath = makeFullPath(sourcePath);

        // The extension check runs before any file system access, so a disallowed file is marked
        // without checking whether it exists.
        if (!isExtensionAllowed(sourcePath)) {
            log.info("Skipping GPS track import due to ext for file id: {}", camFile.getId());
            skipCamFile(camFile);
            return;
        }
        log.info("Importing GPS track for file id: {}", camFile.getId());

        if (!tryToExtractTrack(camFile, fullPath, sourcePath)) {
            skipCamFile(camFile);
            return;
        }
        // Existing points for this file are deleted first, so a re-import replaces them rather
        // than adding duplicates.
        refreshPointCollection(camFile);
        storePoints(camFile, fullPath);
        updateSuccessCamFile(camFile);
    }

    private String makeSourcePath(final CamFile camFile) {
        return Paths.get(config.getSettings().getStorageRoot(), fileHelper.normalizeFilePath(
                camFile.getPath())).toString();
    }

    private String makeFullPath(final String sourcePath) {
        return sourcePath + ".gps";
    }

    private boolean isExtensionAllowed(final String sourcePath) {
        final String ext = FilenameUtils.getExtension(sourcePath);
        return extUtils.isAllowedToExtractGpsTrack(ext);
    }

    private void skipCamFile(final CamFile camFile) {
        camFile.setGpsTrackState((short) 3);
        fileControlService.save(camFile);
    }

    private void updateSuccessCamFile(final CamFile camFile) {
        camFile.setGpsTrackState((short) 1);
        fileControlService.save(camFile);
    }

    private boolean tryToExtractTrack(final CamFile camFile, final String fullPath, final String sourcePath) {
        final Long id = camFile.getId();
        // An existing sidecar is reused as is; extraction runs only when it is absent and the
        // video itself exists.
        if (Files.notExists(Paths.get(fullPath))) {
            log.info("No GPS track data for file id: {}, {}", id, fullPath);

            if (Files.notExists(Paths.get(sourcePath))) {
                log.warn("Video file is not available, id: {}, {}", id, sourcePath);
                return false;
            }

            log.info("Trying to extract GPS track data from file id: {}, {}", id, fullPath);

            // The returned path is only tested for null; on success it equals fullPath, since both
            // append ".gps" to the same source path.
            final String extractionPath = gpsExtractor.extract(
                    cameraControlService.findUsbCamera(cameraControlService.findById(
                            camFile.getCameraId()).getUid()), sourcePath);

            if (null == extractionPath) {
                log.error("GPS track extraction failed: file id: {}, {}", id, sourcePath);
                return false;
            }

            log.info("GPS track extraction success: file id: {}, GPS track file: {}", id,
                    fullPath);
        }
        return true;
    }

    private void refreshPointCollection(final CamFile camFile) {
        pointControlService.deleteByFileId(camFile.getId());
    }

    private void storePoints(final CamFile camFile, final String fullPath) {
        final List<TrackPoint> track = readTrack(camFile, fullPath);

        // An empty parse result stores nothing, yet doImport still marks the file with state 1.
        if (track.isEmpty()) {
            log.info("No points to store in DB for file id: {}", camFile.getId());
            return;
        }
        log.info("Importing {} point(s) for file id: {}", track.size(), camFile.getId());

        storeFilteredPoints(camFile, filterTrackPoints(camFile, track));
    }

    private void storeFilteredPoints(final CamFile camFile, final List<TrackPoint> track) {
        int validPoints = 0;
        Long current = null;
        for (TrackPoint rec : track) {
            // Invalid points are skipped without touching current, so they never block a later
            // valid point in the same second.
            if (!rec.isValid()) {
                continue;
            }
            // Example: timestamps 1000, 1500 and 2100 ms cut to seconds 1, 1 and 2, so the first
            // and third points are saved and the second is skipped.
            Long calculated = skipSameSecond(current, rec);
            if (calculated != null) {
                current = calculated;
            } else {
                continue;
            }
            savePoint(camFile, rec);
            validPoints++;
        }
        log.info("Total {} point(s) stored in DB for file id: {}", validPoints, camFile.getId());
    }

    /**
     * Returns null only when the point falls in the current second. A later second becomes the new
     * current, and an earlier one keeps current but still lets the point be saved.
     */
    private Long skipSameSecond(final Long current, final TrackPoint trackPoint) {
        if (null == current) {
            return cutToSeconds(trackPoint.getTs());
        } else {
            final Long pointTime = cutToSeconds(trackPoint.getTs());
            if (Objects.equals(current, pointTime)) {
                return null;
            } else if (pointTime > current) {
                return pointTime;
            }
        }
        return current;
    }

    private Long cutToSeconds(final Date time) {
        // Floors milliseconds to whole seconds; dividing by 1000.0 and then flooring rounds
        // pre-epoch times down, so -500 ms gives -1 rather than 0.
        return (long) Math.floor(time.getTime() / 1000.0);
    }

    private List<TrackPoint> readTrack(final CamFile camFile, final String fullPath) {
        // The camera record is looked up again here, and its model is passed to CameraFactory
        // together with the sidecar path.
        return cameraFactory.readTrackPoints(Paths.get(fullPath),
                cameraControlService.findById(camFile.getCameraId()).getModel());
    }

    private List<TrackPoint> filterTrackPoints(final CamFile camFile, final List<TrackPoint> track) {
        final List<TrackPoint> filteredTrack = filterBadDates(track);
        log.info("Rest {}/{} point(s) after filtering for file id: {}", filteredTrack.size(), track.size(), camFile.getId());
        return filteredTrack;
    }

    private void savePoint(final CamFile camFile, final TrackPoint rec) {
        final Point p = new Point(camFile, rec);
        pointControlService.save(p);
    }

    private static List<TrackPoint> filterBadDates(final List<TrackPoint> track) {
        // Lists of zero or one point are returned as the same instance, not as a copy.
        if (track.size() < 2) {
            return track;
        }
        ArrayList<TrackPoint> filtered = new ArrayList<>();
        TrackPoint prevPoint = null;
        for (TrackPoint current : track) {
            if (null != prevPoint) {
                // Each point is compared with the last kept point, not with the previous input,
                // and equal timestamps pass; invalid points take part too. Example: 10, 12, 11, 13
                // s keeps 10, 12, 13.
                if (current.getTs().before(prevPoint.getTs())) {
                    continue;
                }
            }
            prevPoint = current;
            filtered.add(current);
        }
        return filtered;
    }
}
