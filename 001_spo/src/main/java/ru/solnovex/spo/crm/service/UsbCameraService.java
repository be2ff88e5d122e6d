/*
 * Registers USB cameras as they are attached and unregisters them as they are detached. It keeps
 * the slot assignments, the camera registry in CameraControlService and the static
 * UninitializedUsbCameraMap in step with each other. A newly registered camera is passed to
 * calibration. Additions and removals can each start an environment shot with a camera insert or
 * eject event, except while the system status is CALIBRATION. The list methods apply the
 * single-camera operations one element at a time.
 */
package ru.solnovex.spo.crm.service;

import java.util.List;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.envshot.EnvShotBean;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.services.CalibrationService;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.toolbox.UninitializedUsbCameraMap;
import ru.solnovex.spo.version.VersionHandler;

@Service
public class UsbCameraService {
    private final Config config;
    private final EnvShotBean envShotBean;
    private final StatusHolder statusHolder;
    private final EventsFactory eventsFactory;
    private final VersionHandler versionHandler;
    private final CalibrationService calibrationBean;
    private final SlotControlService slotControlService;
    private final CameraControlService cameraControlService;

    public void addAll(List<UsbCamera> list) {
        for (UsbCamera usbCamera : list) {
            addCamera(usbCamera);
        }
    }

    public void addCamera(UsbCamera usbCamera) {

        UsbCameraSource source = usbCamera.getUsbSource();
        // A camera is skipped entirely in three cases: it has no USB source, the build runs in
        // demo mode and a camera is already registered, or its slot is disabled. In demo mode this
        // allows only one registered camera.
        if (null == source
                || (versionHandler.isDemoMode() && !cameraControlService.getUsbCameras().isEmpty())
                || slotControlService.isSlotDisabled(source)) {
            return;
        }

        // The slot is assigned before the registry check, so it is updated even when this source
        // is already registered.
        slotControlService.setCameraInSlot(usbCamera);

        // The insert event and the calibration callback run only when putUsbCamera returns null. A
        // repeat add for the same source therefore does not fire them a second time.
        if (null == cameraControlService.putUsbCamera(usbCamera.getUsbSource(), usbCamera)) {
            if (statusHolder.getSystemStatus() != SystemStatus.CALIBRATION) {
                createEnvShotOnCameraAddition(usbCamera);
            }
            calibrationBean.onCameraInserted(usbCamera);
        }

        // putIfAbsent keeps the first camera object recorded for a source, even if a later add
        // supplies a different one.
        UninitializedUsbCameraMap.putIfAbsent(usbCamera.getUsbSource(), usbCamera);
    }

    public void deleteAll(List<UsbCamera> list) {
        for (UsbCamera usbCamera : list) {
            deleteCamera(usbCamera.getUsbSource());
        }
    }

    public void deleteCamera(UsbCameraSource source) {

        // Slot cleanup and the eject event depend on the registry returning the removed camera, so
        // an unknown source skips them.
        UsbCamera usbCamera = cameraControlService.deleteUsbCamera(source);
        if (null != usbCamera) {
            slotControlService.removeCameraFromSlot(usbCamera);
            if (statusHolder.getSystemStatus() != SystemStatus.CALIBRATION) {
                createEnvShotOnCameraDeletion(usbCamera);
            }
        }

        // The uninitialized entry is dropped even when the source was never registered.
        UninitializedUsbCameraMap.remove(source);
    }

    private void createEnvShotOnCameraDeletion(UsbCamera usbCamera) {
        // An eject that is already flagged as unauthorized raises no normal eject event.
        if (null == usbCamera.getCamera() || usbCamera.isUnauthorizedEject()) {
            return;
        }

        envShotBean.startEnvShot(createEventOnCameraDeletion(usbCamera));
    }

    private Event createEventOnCameraDeletion(UsbCamera usbCamera) {
        return eventsFactory.createEvent(Events.CAMERA_EJECT, usbCamera.getCamera(), buildEnvShot());
    }

    private void createEnvShotOnCameraAddition(UsbCamera usbCamera) {

        // Only freshly inserted cameras with an attached camera record produce an insert event.
        if (null == usbCamera.getCamera() || !usbCamera.isFreshInserted()) {
            return;
        }

        envShotBean.startEnvShot(createEventOnCameraAddition(usbCamera));
    }

    private Event createEventOnCameraAddition(UsbCamera usbCamera) {
        return eventsFactory.createEvent(Events.CAMERA_INSERT, usbCamera.getCamera(), buildEnvShot());
    }

    private EventParams buildEnvShot() {
        // The event's envShot flag follows the env-control setting as it is read at the moment the
        // event is built.
        return EventParams.builder().envShot(this.config.getSettings().getEnvControlEnabled()).build();
    }

    public UsbCameraService(final Config config, final EnvShotBean envShotBean, final StatusHolder statusHolder,
            final EventsFactory eventsFactory, final VersionHandler versionHandler,
            final CalibrationService calibrationBean, final SlotControlService slotControlService,
            final CameraControlService cameraControlService) {
        this.config = config;
        this.envShotBean = envShotBean;
        this.statusHolder = statusHolder;
        this.eventsFactory = eventsFactory;
        this.versionHandler = versionHandler;
        this.calibrationBean = calibrationBean;
        this.slotControlService = slotControlService;
        this.cameraControlService = cameraControlService;
    }
}
