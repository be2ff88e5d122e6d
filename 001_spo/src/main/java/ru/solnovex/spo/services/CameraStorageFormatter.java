/*
 * Formats the storage of a USB camera that is in storage mode and has no unfinished download. It
 * runs an operating-system format command: a quick `format` on Windows, and elsewhere an unmount,
 * `mkfs.vfat` and remount chain. It reads the command output to decide success. Start, finish and
 * failure events go through the events factory. Every failure path ends in `recordFormatFailure`,
 * which logs, raises the fail event and throws. Success stores the camera info, marks the camera
 * valid and resets its download progress to zero.
 */
package ru.solnovex.spo.services;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.exceptions.CameraNotFoundException;
import ru.solnovex.spo.exceptions.FormatNotAllowedException;
import ru.solnovex.spo.exceptions.OperationFailedException;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.DownloadInfo;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.system.SystemDetector;
import ru.solnovex.spo.toolbox.CommandHelper;
import ru.solnovex.spo.usb.UsbCameraHelper;

/**
 * طابتىرلارنى فورمات قىلىش
 */
@Service
@AllArgsConstructor
public class CameraStorageFormatter {

    /**
     * Text searched for in the Windows `format` output; its presence is the only Windows success
     * signal.
     */
    private final static String FILE_ALLOCATION_TABLE = "File Allocation Table";

    private final EventsFactory eventsFactory;

    private final CommandHelper commandHelper;

    private final SystemDetector systemDetector;

    private final UsbCameraHelper usbCameraHelper;

    private final CameraControlService cameraControlService;

    /**
     * Throws `CameraNotFoundException` for an unknown id and `FormatNotAllowedException` when the
     * guard fails. Both happen before any event is created or command run.
     */
    public void formatCameraStorage(final Long id) {
        UsbCamera cam = cameraControlService.findUsbCamera(id);

        if (null == cam) {
            throw new CameraNotFoundException(id);
        }

        if (!isFormattingAllowed(cam)) {
            throw new FormatNotAllowedException();
        }

        Logger logger = getLog(cam);

        String storagePath = cam.getStoragePath();

        logger.info("Formatting {} | {}", storagePath, cam);

        // The start event is raised before the command runs, so a failed format still has a
        // matching start event before its fail event.
        createEventOnFormattingStart(cam);

        String deviceName = getDeviceName(cam, storagePath);

        // For example, Windows path "E:\DCIM" gives "format E: /q /y". On Linux, device
        // "/dev/sdb1" with path "/mnt/cam1" gives "umount -l /dev/sdb1 && mkfs.vfat /dev/sdb1 &&
        // mount /dev/sdb1 /mnt/cam1".
        String cmd = String.format(getDiskFormatCommand(), deviceName, storagePath);

        String result = executeCommand(cam, storagePath, cmd);
        boolean success = isFormattingSuccess(result);

        processFormatResult(cam, success, result, storagePath);
    }

    private void processFormatResult(UsbCamera cam, Boolean success, String out, String storagePath) {
        Logger logger = getLog(cam);

        // On success the camera info is stored and the finish event raised before the in-memory
        // camera is marked valid and its download info reset to 0.
        if (success) {
            logger.info("Formatting {} completed", storagePath);

            usbCameraHelper.storeCameraInfo(cam);

            createEventOnFormattingFinish(cam);

            cam.setValid(true);
            cam.setDownloadInfo(new DownloadInfo(0));
        } else {
            recordFormatFailure(cam, storagePath, out);
        }
    }

    /**
     * Any exception from the command goes to `recordFormatFailure`, which itself throws, so a
     * value is returned only when the command completed. Windows captures output; the other
     * branch's result is treated as error text.
     */
    private String executeCommand(UsbCamera cam, String storagePath, String cmd) {
        String out = "";
        try {
            if(systemDetector.isWindows()) {
                out = commandHelper.execCommand(cmd);
            } else {
                out = commandHelper.execCommandNoOutput(cmd);
            }
        } catch (Exception ex) {
            recordFormatFailure(cam, storagePath, out);
        }
        return out;
    }

    /**
     * Always ends by throwing `OperationFailedException`, which lets callers rely on normal return
     * meaning success.
     */
    private void recordFormatFailure(UsbCamera cam, String storagePath, String out) {
        getLog(cam).info("Formatting {} FAILED: {}", storagePath, out);
        createEventOnFormattingFail(cam);
        throw new OperationFailedException();
    }

    private Boolean isFormattingSuccess(final String out) {
        if(systemDetector.isWindows()) {
            return out.contains(FILE_ALLOCATION_TABLE);
        } else {
            // Without Windows, success means null or blank output; any text printed by the chained
            // commands counts as failure.
            return null == out || 0 == out.trim().length();
        }
    }

    private String getDeviceName(final UsbCamera cam, final String storagePath) {
        if(systemDetector.isWindows()) {
            // The first two characters of the path are taken as the drive, e.g. "E:\DCIM" gives
            // "E:".
            return storagePath.substring(0, 2);
        } else {
            return cam.getStorage().getDevice();
        }
    }

    private boolean isFormattingAllowed(UsbCamera cam) {
        // Formatting needs storage mode and either no download info or a completed download, so
        // data still being pulled off is not wiped.
        return cam.isStorageMode() && (null == cam.getDownloadInfo() || cam.getDownloadInfo().isCompleted());
    }

    private Event createEventOnFormattingFail(final UsbCamera camera) {
        return eventsFactory.createEvent(Events.ERR_FORMAT_FAIL, camera);
    }

    private Event createEventOnFormattingFinish(final UsbCamera camera) {
        return eventsFactory.createEvent(Events.ERR_FORMAT_FINISH, camera);
    }

    private Event createEventOnFormattingStart(final UsbCamera camera) {
        return eventsFactory.createEvent(Events.ERR_FORMAT_START, camera);
    }

    private static Logger getLog(final UsbCamera camera) {
        return SlotLoggerFactory.get(camera);
    }

    private String getDiskFormatCommand() {
        // `%1$s` is the device and `%2$s` the mount point. With `&&`, the chain stops at the first
        // failing step.
        return systemDetector.isWindows() ? "format %1$s /q /y" : "umount -l %1$s && mkfs.vfat %1$s && mount %1$s %2$s";
    }
}
