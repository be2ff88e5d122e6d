/*
 * Probes one newly detected USB camera asynchronously on the checkNewCameraTaskExecutor. It opens
 * a driver through the camera factory, initializes the camera's database record through the
 * helper, then acts on the driver error code: repeated USB-layer failures are counted per USB
 * source in a shared static map, and events are raised on too many failures or on a timeout. While
 * the driver is being created, the matching slot is flagged as initializing, or as having an
 * unregistered-camera error. The caller's CountDownLatch is counted down on every path, so a
 * caller waiting on a batch of cameras is not left blocked.
 */
package ru.solnovex.spo.usb;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.camera.CameraFactory;
import ru.solnovex.spo.camera.IUsbCameraDriver;
import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.exceptions.UsbCameraException;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.CamerasData;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.toolbox.FailedInitializationCameraMap;
import ru.solnovex.spo.toolbox.UninitializedUsbCameraMap;
import ru.solnovex.spo.web.api.v1.dto.CheckNewCameraDto;

@Component
@AllArgsConstructor
public class CheckNewCameraTask {
    private static final Logger log = LoggerFactory.getLogger(CheckNewCameraTask.class);
    private final SlotControlService slotControlService;
    private final StatusHolder statusHolder;
    private final UsbCameraToolbox usbCameraToolbox;
    private final CameraFactory cameraFactory;
    private final UsbCameraHelper usbCameraHelper;
    /**
     * The USB failure event fires when the counter exceeds 2: failures one and two only count, and
     * on the third (without an ERR_NONE in between) the event is raised and the entry is removed,
     * so counting restarts.
     */
    private final int maxErrorCounter = 2;

    @Async("checkNewCameraTaskExecutor")
    public CompletableFuture<Void> doCheckNewCamera(CountDownLatch latch, UsbCamera usbCamera, CamerasData data) {
        IUsbCameraDriver driver = null;
        CheckNewCameraDto checkNewCameraDto = null;

        try {
            checkNewCameraDto = getDriver(usbCamera);

            if (checkNewCameraDto != null) {
                driver = checkNewCameraDto.driver();
                checkNewCamera(usbCamera, data, driver, checkNewCameraDto.slot(), checkNewCameraDto.lastError());
            }
        } catch (Exception ex) {
            log.error("Check usbCamera failed", ex);
        } finally {
            // Stores the driver's last error in the DTO's reference and kills any driver that was
            // opened, whether the check succeeded or threw.
            if (checkNewCameraDto != null && driver != null) {
                checkNewCameraDto.lastError().set(driver.getLastError());
                driver.kill();
            }

            latch.countDown();
        }

        // The real completion signal for callers is the latch; the future only satisfies the
        // @Async return type.
        return CompletableFuture.completedFuture(null);
    }

    private CheckNewCameraDto getDriver(UsbCamera usbCamera) {
        log.debug("Checking usbCamera {}", usbCamera);

        // Cameras in storage mode are not probed; null makes the caller skip straight to counting
        // down the latch.
        if (usbCamera.isStorageMode()) {
            log.debug("UsbCamera skipped due to storage mode {}", usbCamera);
            return null;
        }

        // Shared error holder: the factory and initDbCamera can set it, and checkNewCamera reads
        // it afterwards.
        AtomicReference<DriveError> driverError = new AtomicReference<>();
        Slot slot = slotControlService.findSlot(usbCamera.getUsbSource());
        // The slot may be null when no slot matches this USB source; then no flags are set.
        setInitializationOrErrorFlagToSlot(usbCamera.getUsbSource(), slot);

        try {
            int pause = StaticConfig.CAMERA_COMMAND_PAUSE;
            int switchPause = StaticConfig.CAMERA_SWITCH_PAUSE;

            log.debug("Init DB camera started {}", usbCamera);
            UsbCameraSource source = usbCamera.getUsbSource();
            IUsbCameraDriver drv = cameraFactory.getDriver(source.getDevice(), null, source, pause, switchPause, driverError);
            return new CheckNewCameraDto(driverError, drv, slot);
        } finally {
            // Clears the initializing flag whether driver creation succeeds or throws, so the slot
            // is not left stuck in that state.
            if (null != slot) {
                slot.setInitializing(false);
            }
        }
    }

    private void checkNewCamera(UsbCamera usbCamera, CamerasData data, IUsbCameraDriver drv, Slot slot, AtomicReference<DriveError> driverError) {
        try {
            try {
                usbCameraHelper.initDbCamera(usbCamera, driverError, data, drv);
                log.debug("DB camera init done {}", usbCamera);
            } finally {
                // When no slot was found, events are raised with slot number 0.
                long slotId = 0;

                if (null != slot) {
                    slot.setInitializing(false);
                    slotId = slot.getSlotNumber();
                }

                // Evaluated in finally, so the error code is handled even if initDbCamera threw.
                switch (driverError.get()) {
                    case ERR_USB_LAYER ->
                    {
                        // putIfAbsent keeps one entry per source, so the counter accumulates
                        // across separate probes.
                        FailedInitializationCameraMap.putIfAbsent(usbCamera.getUsbSource(), usbCamera);
                        FailedInitializationCameraMap.get(usbCamera.getUsbSource()).incrementFailedInitializationCounter();

                        if (FailedInitializationCameraMap.get(usbCamera.getUsbSource()).getFailedInitializationCounter() > maxErrorCounter) {
                            usbCameraToolbox.createEventOnUsbFail(slotId);
                            FailedInitializationCameraMap.remove(usbCamera.getUsbSource());
                        }
                    }
                    // A timeout raises its event immediately and leaves the failure counter
                    // unchanged.
                    case ERR_TIMEOUT -> usbCameraToolbox.createEventOnUsbTimeout(slotId);
                    // A successful initialization drops any accumulated failure count for this
                    // source.
                    case ERR_NONE -> FailedInitializationCameraMap.remove(usbCamera.getUsbSource());
                    default -> {
                    }
                }
            }
        } catch (UsbCameraException ex) {
            // Only UsbCameraException is handled here, logged to the camera's slot logger; other
            // exceptions reach the catch in doCheckNewCamera.
            SlotLoggerFactory.get(usbCamera).error(ex.toString(), ex);
        }
    }

    /**
     * Does nothing during calibration or when there is no slot.
     */
    private void setInitializationOrErrorFlagToSlot(UsbCameraSource source, Slot slot) {
        if (null != slot && statusHolder.getSystemStatus() != SystemStatus.CALIBRATION) {
            log.debug("Slot in initializing state {}", slot.getSlotNumber());

            // A non-null uninitialized entry marked as an invalid registration target gets the
            // unregistered-camera error flag instead of the initializing flag.
            if (UninitializedUsbCameraMap.containsKey(source) && UninitializedUsbCameraMap.get(source) != null && UninitializedUsbCameraMap.get(source).isInvalidTargetToRegister()) {
                slot.setUnregisteredCameraInitializationError(true);
            } else {
                slot.setInitializing(true);
            }
        }
    }
}
