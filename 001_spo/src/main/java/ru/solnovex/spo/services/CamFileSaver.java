/*
 * Records a camera file as a database row. storeFileInfoInDb looks up the stored camera by the USB
 * camera's uid, builds a CamFile from the source file's attributes and size, the destination path
 * and the storage root, lets commandHelper add video details read from the source file, and then
 * saves the record.
 */
package ru.solnovex.spo.services;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.util.Date;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.FileAttributes;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.toolbox.CommandHelper;
import ru.solnovex.spo.toolbox.SystemHelper;

@Service
@AllArgsConstructor
public class CamFileSaver {

    private static final Logger log = LoggerFactory.getLogger(CamFileSaver.class);
    private final SystemHelper systemHelper;
    private final CommandHelper commandHelper;
    private final UserControlService userControlService;
    private final FileControlService fileControlService;
    private final CameraControlService cameraControlService;

    /**
     * The entry file is the only file that is measured and probed; dstPath is stored as text only.
     * Video info is filled before save so that those fields are persisted. The saved instance is
     * returned.
     */
    public CamFile storeFileInfoInDb(final UsbCamera camera, final Path entry, final Path dstPath, final String storageRoot) throws IOException {
        Camera cam = cameraControlService.findByUid(camera.getUid());
        CamFile file = getNewCamFile(cam, entry, dstPath, getLog(camera), storageRoot);
        commandHelper.fillVideoInfo(file, entry);
        fileControlService.save(file);
        return file;
    }

    private CamFile getNewCamFile(final Camera cam, final Path entry, final Path dstPath, final Logger logger
            , final String storageRoot) throws IOException {
        // Attributes are read from the entry file, not from dstPath, and are logged through the
        // camera's own logger.
        FileAttributes fileAttributes = systemHelper.getFileAttributes(logger, entry);
        // Each new record starts with a GPS track state of 0 and is neither deleted nor important.
        // Store time is the current clock, and the timezone is the JVM default zone id at save
        // time.
        return new CamFile()
            .setCameraId(cam.getId())
            .setUserId(userControlService.getUserByCamera(cam).getId())
            .setDuration(fileAttributes.getDuration())
            .setSize(Files.size(entry))
            .setPath(dstPath.toString())
            .setStoreTime(new Timestamp(new Date().getTime()))
            .setLastModifiedTime(fileAttributes.getLastModifiedTime())
            .setCreationTime(fileAttributes.getCreationTime())
            .setGpsTrackState((short) 0)
            .setDeleted(false)
            .setImportance(false)
            .setTimezone(ZoneId.systemDefault().toString())
            .setRoot(storageRoot)
        ;
    }

    /**
     * Gives each camera its own slot logger, so its file attribute reads are logged per camera.
     */
    private static Logger getLog(final UsbCamera camera) {
        return SlotLoggerFactory.get(camera);
    }
}
