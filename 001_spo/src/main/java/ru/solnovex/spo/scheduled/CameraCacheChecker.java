/*
 * Every ten seconds after the previous run ends, scans the cameras cached by CameraControlService
 * for uids that appear on more than one entry. For each such uid it reads the camera info stored
 * on each matching device through UsbCameraToolbox. Any cached camera whose stored camera id
 * differs from its cached uid is marked invalid, and the rest are left as they are.
 */
package ru.solnovex.spo.scheduled;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraInfo;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.usb.UsbCameraToolbox;

@Component
public class CameraCacheChecker
{
    private static final Logger log = LoggerFactory.getLogger(CameraCacheChecker.class);
    private final UsbCameraToolbox usbCameraToolbox;
    private final CameraControlService cameraControlService;

    @Scheduled(fixedDelay = 10 * 1000L)
    void checkCache()
    {
        // Holds each uid seen so far in this pass; add returns false on a repeat, which is how
        // duplicates are found. It is rebuilt on every run, so nothing carries over between runs.
        Set<String> uids = new HashSet<>();
        Map<UsbCameraSource, UsbCamera> usbCameras = cameraControlService.getUsbCameras();

        for (UsbCamera usbCamera : usbCameras.values())
        {
            String uid = usbCamera.getUid();
            // проверяем дублирование uid камеры.
            if (!uids.add(uid))
            {
                log.error("More than one camera with Uid = {}", uid);

                // for every cached camera with the duplicated uid, compare against the uid stored on the device
                for (UsbCamera camera : usbCameras.values())
                {
                    // The inner scan runs once for each repeat after the first, so with three
                    // cameras sharing a uid each of them is read from its storage twice in one
                    // pass.
                    if (camera.getUid().equals(uid))
                    {

                        log.info("Camera with uid = {} find in source: {}", uid, camera.getUsbSource());

                        // This reads from the device itself, and no exception is caught in this
                        // method, so a failing read ends the whole pass.
                        UsbCameraInfo usbCameraInfo = usbCameraToolbox.readCameraInfo(camera.getStorage());
                        if (!usbCameraInfo.getCameraId().equals(uid))
                        {
                            // Only mismatching entries are invalidated; a camera whose stored id
                            // matches the duplicated uid stays valid, so if all match, all stay
                            // valid.
                            camera.setValid(false);
                            log.error("Camera with wrong uid in cache: {}", camera);
                        }
                    }
                }
            }
        }
    }

    public CameraCacheChecker(final UsbCameraToolbox usbCameraToolbox,
                              final CameraControlService cameraControlService)
    {
        this.usbCameraToolbox = usbCameraToolbox;
        this.cameraControlService = cameraControlService;
    }
}
