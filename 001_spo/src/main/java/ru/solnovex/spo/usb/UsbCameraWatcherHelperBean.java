/*
 * Runs a periodic pass over USB cameras. doWatch waits out a warmup period, builds one CamerasData
 * snapshot and, on the first pass only, matches drives already mounted to database cameras. It
 * then sorts inserted and ejected cameras, checks new ones in parallel, attaches cameras that
 * appeared in storage mode, stores inserts and deletes, and flags unauthorized ejects. Finally it
 * asks valid cameras to switch to storage mode, stopping after the first switch that succeeds. The
 * same CamerasData is mutated by every step, so the order of calls in doWatch matters. Warmup and
 * init flags are plain instance fields updated without synchronization.
 */
package ru.solnovex.spo.usb;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.usb4java.Context;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.config.ThreadPoolExecutors;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.crm.service.UsbCameraService;
import ru.solnovex.spo.envshot.EnvShotBean;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.exceptions.UsbCameraException;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.CamerasData;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraInfo;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.primitives.UsbDriveList;
import ru.solnovex.spo.services.UnauthorizedEjectService;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.toolbox.FailedInitializationCameraMap;
import ru.solnovex.spo.toolbox.UninitializedUsbCameraMap;
import ru.solnovex.spo.toolbox.Utils;
import ru.solnovex.spo.usb.detectors.main.USBStorageDevice;
import ru.solnovex.spo.version.VersionHandler;

@Component
@RequiredArgsConstructor
public class UsbCameraWatcherHelperBean {

    private static final Logger log = LoggerFactory.getLogger(UsbCameraWatcherHelperBean.class);

    /**
     * Set by init; doWatch does nothing while it is null, and done clears it after releasing
     * libusb.
     */
    private Context context = null;

    /**
     * Set after the first doInit returns, so the startup drive scan runs on one pass only; if
     * doInit throws, the scan is tried again next pass.
     */
    private boolean initDone = false;

    /**
     * Base of the warmup countdown; isWarmupInProgress replaces it with a new Date whenever
     * inserted storage drives are still appearing, which restarts the countdown.
     */
    private Date lastStorageDetectedTs = new Date();
    /**
     * Holds the construction-time Date; later code assigns a new object to lastStorageDetectedTs
     * rather than changing this one, so this keeps the start time for the total reported in
     * doOnWarmupEnd.
     */
    private final Date warmupStartTs = lastStorageDetectedTs;
    private boolean warmupStartMessagePrinted = false;
    /**
     * Once true, warmup is over for good: isWarmupInProgress returns false and
     * getWarmupRemainingTime returns 0 without checking the clock.
     */
    private boolean warmupEndMessagePrinted = false;

    @Getter
    private final boolean failedState = false;

    private final Config config;
    private final EnvShotBean envShotBean;
    private final StatusHolder statusHolder;
    private final VersionHandler versionHandler;
    private final UsbCameraHelper usbCameraHelper;
    private final UsbCameraService usbCameraService;
    private final UsbCameraToolbox usbCameraToolbox;
    private final SlotControlService slotControlService;
    private final ThreadPoolExecutors threadPoolExecutors;
    private final CameraControlService cameraControlService;
    private final UsbDriveManagerHandler usbDriveWatcherBean;
    private final UnauthorizedEjectService unauthorizedEjectService;

    /**
     * Call repeatedly; each call is one full pass, and it does nothing until a libusb context
     * exists and warmup has finished.
     */
    public void doWatch() {
        log.debug("Starting do watch");
        if (null == context || isWarmupInProgress()) {
            log.debug("Ended doWatch for context/warmup reasons");
            return;
        }

        log.debug("1***");

        final CamerasData data = usbCameraToolbox.buildCamerasData();

        // Removes invalid command-mode cameras whose slot was flagged by
        // setInitializationOrErrorFlagToSlot on an earlier pass, before this pass inserts or
        // checks anything.
        for (UsbCamera usbCamera : cameraControlService.getUsbCameras().values()) {
            deleteUsbCameraIfSlotHasInitializationError(usbCamera, data);
        }

        log.debug("2***");

        initCameras(data);

        log.debug("3***");

        updateCameraList(data);

        log.debug("4***");

        log.debug("camera lists updated, inserted {}, ejected {}", data.getInserted().size(), data.getEjected().size());

        // Blocks for up to 60 seconds while inserted cameras are checked on the pool.
        checkNewCameras(data);

        log.debug("5***");

        usbCameraToolbox.removeWrongCameras(data);

        log.debug("6***");

        log.debug("removed wrong inserted cameras {}", data.getInserted().size());

        updateStorageModeCameraList(data);

        log.debug("7***");

        // Runs after updateStorageModeCameraList, which hands data.getInserted() to the toolbox
        // for unknown storage-mode sources and may attach storage to those entries during rattle
        // recovery.
        usbCameraService.addAll(data.getInserted());

        log.debug("8***");

        usbCameraToolbox.checkPossiblyRemoved(data);

        log.debug("9***");

        // Runs before deleteAll so eject times and unauthorized-eject flags are set while the
        // ejected cameras are still known to the services.
        handleEjectedCameras(data);

        log.debug("10***");

        usbCameraService.deleteAll(data.getEjected());

        log.debug("11***");

        // Works on the service's full camera map, not on this pass's snapshot.
        initStorageMode();

        log.debug("Do watch done.");
    }

    /**
     * Returns the maximum warmup time minus the seconds since lastStorageDetectedTs, clamped at 0.
     * For example, with a 30 s maximum and 12 s elapsed it returns 18; at 40 s elapsed it returns
     * 0.
     */
    public long getWarmupRemainingTime() {
        if(warmupEndMessagePrinted){
            return 0;
        }
        long diff =  Utils.secondsBetween(lastStorageDetectedTs, new Date());
        long maxTime = getMaxWarmupTime();
        long remaining = maxTime - diff;
        if (remaining < 0) {
            remaining = 0;
        }
        return remaining;
    }

    /**
     * Deletes only when the camera is invalid, its source is in command mode and its slot carries
     * the unregistered-camera error flag; if no slot is found, the camera is kept.
     */
    private void deleteUsbCameraIfSlotHasInitializationError(UsbCamera usbCamera, CamerasData data) {
        if (!usbCamera.isValid() && data.getCmdMode().contains(usbCamera.getUsbSource())) {
            Slot slot = slotControlService.findSlot(usbCamera.getUsbSource());
            if (slot != null && slot.isUnregisteredCameraInitializationError()) {
                usbCameraService.deleteCamera(usbCamera.getUsbSource());
            }
        }
    }

    /**
     * Records eject time for each ejected camera linked to a database camera. It then treats an
     * eject as authorized when the camera was ready and had a user, was switching to transport
     * mode, or was invalid with no download or a completed one.
     */
    private void handleEjectedCameras(CamerasData data) {
        for (UsbCamera usbCamera : data.getEjected()) {
            if (null != usbCamera.getCamera()) {
                cameraControlService.updateEjectTime(usbCamera);
            }
            if ((cameraControlService.isCameraReady(usbCamera) && null != usbCamera.getCamera() && null != usbCamera.getCamera().getUserId())
                    || usbCamera.isSwitchingToTransportMode()
                    || (!usbCamera.isValid() && (null == usbCamera.getDownloadInfo() || usbCamera.getDownloadInfo().isCompleted()))) {
                continue;
            }
            // During calibration the event, the env shot and the stored eject record are skipped,
            // but the camera is still flagged below.
            if (statusHolder.getSystemStatus() != SystemStatus.CALIBRATION) {
                handleUnauthEject(usbCamera);
                unauthorizedEjectService.rememberUnauthorizedCameraEject(usbCamera);
            }

            usbCamera.setUnauthorizedEject(true);
        }
    }

    /**
     * For each storage-mode source, an unknown camera goes to the toolbox and is counted for
     * rattle recovery. A known camera that is switching is matched to a freshly inserted drive.
     */
    private void updateStorageModeCameraList(CamerasData data) {
        int unknownInStorageCount = 0;
        for (UsbCameraSource usbCameraSource : data.getStorageMode()) {
            UsbCamera usbCamera = data.getAllCameras().get(usbCameraSource);
            if (null == usbCamera) {
                usbCameraToolbox.addUnknownInsertedCamera(usbCameraSource, data.getInserted());
                ++unknownInStorageCount;
            } else if (usbCamera.isSwitchingToStorageMode()) {
                // The drive list is refreshed once for each switching camera, so every match works
                // from a current insert list.
                UsbDriveList result = usbDriveWatcherBean.refresh();
                List<USBStorageDevice> insertedList = result.getInserted();
                int unregisteredCameras = usbCameraToolbox.countUnregisteredCameras(insertedList);
                setCamerasToStorageMode(insertedList, unregisteredCameras, usbCamera, usbCameraSource);
            }
        }

        // The drive list is refreshed again only when the toolbox reports that ejected cameras
        // were added.
        if (usbCameraToolbox.addEjectedCameras(data)) {
            usbDriveWatcherBean.refresh();
        }

        if (unknownInStorageCount > 0) {
            handleRattle(unknownInStorageCount, data.getInserted());
        }
    }

    /**
     * Takes the first fitting drive and stops there. If no drive fits, the camera keeps its
     * switching state for a later pass.
     */
    private void setCamerasToStorageMode(List<USBStorageDevice> insertedList, int unregisteredCameras, UsbCamera cam, UsbCameraSource source) {
        for (USBStorageDevice dev : insertedList) {
            final UsbCameraInfo info = usbCameraToolbox.readCameraInfo(dev);

            // A drive with no readable info is taken to be this camera only when exactly one
            // unregistered camera is present. With 2 unregistered, such drives are skipped because
            // the match would be ambiguous.
            if (1 == unregisteredCameras && null == info) {
                switchNewCameraToStorageMode(cam, dev, source);
                break;
            }

            // A drive whose stored camera ID equals the camera's uid ends the search even when its
            // info is invalid; in that case the camera is marked as an error instead of being
            // attached.
            if (null != info && info.getCameraId().equals(cam.getUid())) {
                if (!isStorageModeCameraInfoInvalid(info, cam, source)) {
                    switchOldCameraToStorageMode(cam, dev, source, info);
                }
                break;
            }
        }
    }

    /**
     * A new camera gets its identity written to the drive; the info is read back only when the
     * write succeeded, and only for the log line.
     */
    private void switchNewCameraToStorageMode(UsbCamera cam, USBStorageDevice dev, UsbCameraSource source) {
        switchCameraToStorageMode(cam, dev);
        boolean stored = usbCameraHelper.storeCameraInfo(cam);
        final UsbCameraInfo newInfo = stored ? usbCameraToolbox.readCameraInfo(dev) : null;
        SlotLoggerFactory.get(source).info("NEW Camera was switched to storage mode: {}, ID stored: {}, newInfo: {}",
                cam, stored, newInfo);
    }

    private void switchOldCameraToStorageMode(UsbCamera cam, USBStorageDevice dev, UsbCameraSource source, UsbCameraInfo info) {
        switchCameraToStorageMode(cam, dev);
        final UsbCameraInfo newInfo = usbCameraToolbox.readCameraInfo(dev);
        SlotLoggerFactory.get(source).info("Camera was switched to storage mode: {}, newInfo: {}, oldInfo: {}",
                cam, newInfo, info);
    }

    /**
     * Shared by both switch paths: attaches the drive, marks storage mode, ends the pending switch
     * and drops any recorded unauthorized ejects for the camera.
     */
    private void switchCameraToStorageMode(UsbCamera cam, USBStorageDevice dev) {
        cam.setStorage(dev);
        cam.setStorageMode(true);
        cam.clearModeSwitch();
        unauthorizedEjectService.clearEjects(cam);
    }

    /**
     * Besides answering, on invalid info it marks the camera invalid with error 1 and clears the
     * switch so it is not retried, without attaching any drive.
     */
    private boolean isStorageModeCameraInfoInvalid(final UsbCameraInfo info, UsbCamera usbCamera, UsbCameraSource usbCameraSource) {
        if (!info.isValid()) {
            SlotLoggerFactory.get(usbCameraSource).error("Wrong camera ID in stored info: {}, expected camera: {}", info.getCameraId(), usbCamera);
            usbCamera.setValid(false);
            usbCamera.setStorageMode(true);
            usbCamera.clearModeSwitch();
            usbCamera.setError(1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes up to 15 passes, one second apart, until the recovered count reaches the number of
     * unknown storage-mode cameras. For example, with 3 unknown, a first pass recovering 2 and a
     * second recovering 1 stop the loop without a second sleep.
     */
    private void handleRattle(int unknownInStorageCount, List<UsbCamera> inserted) {
        log.info("Total unknown cameras in storage mode: {}", unknownInStorageCount);
        int recovered = 0;
        for (int i = 0; i < 15; i++) {
            log.info("[RATTLE] recovering, try: {}, recovered so far: {} / {}", i+1, recovered, unknownInStorageCount);
            recovered += reconnectAllAfterRattle(inserted);
            if (recovered >= unknownInStorageCount) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignore) {}
        }
        log.info("[RATTLE] recovering finished, recovered so far: {} / {}", recovered, unknownInStorageCount);
    }

    /**
     * Tries only cameras that still lack a drive; a recovered camera gets its storage set, so
     * later passes do not count it twice.
     */
    private int reconnectAllAfterRattle(List<UsbCamera> inserted) {
        int camerasRecovered = 0;
        for (UsbCamera cam : inserted) {
            if (null == cam.getStorage() && reconnectCameraAfterRattle(cam)) {
                ++camerasRecovered;
            }
        }
        return camerasRecovered;
    }

    /**
     * Scans the current drive list for one whose info and database camera fit this camera and
     * whose database slot equals the slot found by the camera's USB path. The toolbox then decides
     * whether a match counts as found.
     */
    private boolean reconnectCameraAfterRattle(UsbCamera usbCamera) {
        SlotLoggerFactory.get(usbCamera).info("[RATTLE] Trying to recover after rattle: {}", usbCamera);

        final List<USBStorageDevice> actual = usbDriveWatcherBean.getActualList();
        USBStorageDevice cameraDevice = null;
        Camera camera = null;
        Slot slot = null;
        for (USBStorageDevice dev : actual) {
            final UsbCameraInfo info = usbCameraToolbox.readCameraInfo(dev);

            if (!usbCameraToolbox.isInfoAfterRattleValid(info, usbCamera)) {
                continue;
            }

            final Camera dbCam = usbCameraToolbox.isDbCameraAfterRattleValid(info, usbCamera, dev);

            if (dbCam == null) {
                continue;
            }

            Slot camSlot = slotControlService.findByPath(usbCamera.getUsbSource().getPath());
            if (camSlot != null && Objects.equals(camSlot.getSlotNumber(), dbCam.getSlotId())) {
                cameraDevice = dev;
                camera = dbCam;
                slot = camSlot;
                break;
            }
        }

        if (!usbCameraToolbox.isDeviceFound(usbCamera, cameraDevice)) {
            return false;
        }

        SlotLoggerFactory.get(usbCamera).info("[RATTLE] Found rattled camera {} at {}", usbCamera, cameraDevice.getRootDirectory().getAbsolutePath());

        // The database record is saved with a cleared eject time and a fresh insert time before
        // the in-memory camera is updated from it.
        camera.setEjectTime(null);
        camera.setInsertTime(new Timestamp(System.currentTimeMillis()));
        cameraControlService.save(camera);

        usbCamera.setCamera(camera);
        usbCamera.setInsertedAt(camera.getInsertTime());
        usbCamera.setStorage(cameraDevice);
        usbCamera.setCharge(camera.getCharge());
        usbCamera.setUid(camera.getUid());
        usbCamera.setStorageMode(true);
        usbCamera.setValid(true);
        usbCamera.setPossiblyRemoved(false);

        // Drops the eject recorded for this slot, so the rattle is not kept as an unauthorized
        // eject.
        unauthorizedEjectService.clearRattleEject(slot.getSlotNumber());

        SlotLoggerFactory.get(slot).info("[RATTLE] USB storage camera: {}", usbCamera);
        return true;
    }

    /**
     * Inserted cameras are checked before ejected ones.
     */
    private void updateCameraList(CamerasData data) {
        usbCameraToolbox.checkInsertedCameras(data);
        usbCameraToolbox.checkEjectedCameras(data);
    }

    /**
     * Runs checkNewCamera for every inserted camera on the default pool. The latch is counted down
     * in finally, so a failing check still counts. With no inserted cameras the latch starts at
     * zero and the wait returns at once.
     */
    private void checkNewCameras(CamerasData data) {
        log.debug("checking new cameras...");
        CountDownLatch latch = new CountDownLatch(data.getInserted().size());
        for (UsbCamera camera : data.getInserted()) {
            CompletableFuture.runAsync(() -> {
                try {
                    checkNewCamera(camera, data);
                } catch (Exception ex) {
                    log.error("Check camera failed", ex);
                } finally {
                    latch.countDown();
                }
            }, threadPoolExecutors.defaultPool);
        }
        try {
            // Waits at most 60 seconds; the pass continues when that time elapses whether or not
            // every check has finished.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            log.error("Cameras init time passed unsuccessfully");
        }
    }

    /**
     * Cameras already in storage mode are skipped. Otherwise the slot is flagged, the database
     * camera is initialized and any driver error is collected. The finally block clears the slot's
     * initializing flag and handles the error even when initDbCamera throws.
     */
    private void checkNewCamera(UsbCamera usbCamera, CamerasData data) {
        log.debug("Checking camera {}", usbCamera);

        if (usbCamera.isStorageMode()) {
            log.debug("Camera skipped due to storage mode {}", usbCamera);
            return;
        }
        AtomicReference<DriveError> driverError = new AtomicReference<>();
        try {
            Slot slot = slotControlService.findSlot(usbCamera.getUsbSource());
            setInitializationOrErrorFlagToSlot(usbCamera.getUsbSource(), slot);
            try {
                usbCameraHelper.initDbCamera(usbCamera, driverError, data);
                log.debug("DB camera init done {}", usbCamera);
            } finally {
                // Stays 0 when no slot is found, and that value is passed to the event calls.
                long slotId = 0;
                if (null != slot) {
                    slot.setInitializing(false);
                    slotId = slot.getSlotNumber();
                }
                int maxErrorCounter = 2;

                switch(driverError.get()) {
                    case ERR_USB_LAYER:
                        // The first failing camera object for a source holds the counter; later
                        // failures increment that object's counter.
                        FailedInitializationCameraMap.putIfAbsent(usbCamera.getUsbSource(), usbCamera);
                        FailedInitializationCameraMap.get(usbCamera.getUsbSource()).incrementFailedInitializationCounter();
                        // With a limit of 2, failures one and two raise no event, and the third
                        // raises the USB-fail event and removes the entry, so counting restarts.
                        if (FailedInitializationCameraMap.get(usbCamera.getUsbSource()).getFailedInitializationCounter()
                                > maxErrorCounter) {
                            usbCameraToolbox.createEventOnUsbFail(slotId);
                            FailedInitializationCameraMap.remove(usbCamera.getUsbSource());
                        }
                        break;
                    case ERR_TIMEOUT:
                        usbCameraToolbox.createEventOnUsbTimeout(slotId);
                        break;
                    // A clean init resets the failure count for this source; the case then falls
                    // through to default.
                    case ERR_NONE:
                        FailedInitializationCameraMap.remove(usbCamera.getUsbSource());
                    default:
                        break;
                }
            }
        } catch (UsbCameraException ex) {
            // Caught outside the inner try, so the finally block has already run when this logs.
            SlotLoggerFactory.get(usbCamera).error(ex.toString(), ex);
        }
    }

    /**
     * Does nothing without a slot or during calibration. A source marked in
     * UninitializedUsbCameraMap as an invalid registration target sets the error flag that
     * deleteUsbCameraIfSlotHasInitializationError acts on; any other source marks the slot as
     * initializing.
     */
    private void setInitializationOrErrorFlagToSlot(UsbCameraSource source, Slot slot) {
        if (null != slot && statusHolder.getSystemStatus() != SystemStatus.CALIBRATION) {
            log.debug("Slot in initializing state {}", slot.getSlotNumber());
            if(UninitializedUsbCameraMap.containsKey(source)
                    && UninitializedUsbCameraMap.get(source)!=null
                    && UninitializedUsbCameraMap.get(source).isInvalidTargetToRegister()) {
                slot.setUnregisteredCameraInitializationError(true);
            } else {
                slot.setInitializing(true);
            }
        }
    }

    private void initStorageMode() {
        Map<UsbCameraSource, UsbCamera> all = cameraControlService.getUsbCameras();
        // Only one switch is allowed at a time, so the whole step is skipped while any camera is
        // switching.
        if (usbCameraToolbox.isSomethingIsSwitchingToStorage(all)) {
            log.debug("Init to storage mode skipped, something in switching state");
            return;
        }

        final Boolean allowStorage = config.getSettings().getCameraAllowStorage();

        // Considers only valid cameras not yet in storage mode that have a uid and a USB device.
        for (UsbCamera usbCamera : all.values()) {
            if (!usbCamera.isValid() ||
                    usbCamera.isStorageMode() ||
                    usbCamera.getUid() == null ||
                    usbCamera.getUsbSource().getDevice() == null
            ) {
                continue;
            }

            // With storage disabled in settings, each candidate is marked invalid instead of being
            // switched.
            if (!allowStorage) {
                usbCamera.setValid(false);
                SlotLoggerFactory.get(usbCamera).info("Switch to storage disabled");
                continue;
            }

            if (initStorageInDemoMode(usbCamera)) {
                continue;
            }

            SlotLoggerFactory.get(usbCamera).info("Switching camera: {} to storage mode...", usbCamera);
            // A successful switch ends the loop, so at most one switch starts per pass; a failed
            // one invalidates the camera, raises an event and moves on to the next candidate.
            if (usbCameraHelper.switchToStorageMode(usbCamera)) {
                break;
            } else {
                SlotLoggerFactory.get(usbCamera).error("Switching to storage mode failed, camera: {}", usbCamera);
                usbCamera.setValid(false);
                usbCameraToolbox.createEventOnSwitchToStorageFail(usbCamera);
            }
        }
    }

    /**
     * In demo mode only the camera whose uid equals the first database camera's uid may switch;
     * others are invalidated with an event and true is returned. With no database camera, every
     * camera may switch.
     */
    private boolean initStorageInDemoMode(UsbCamera usbCamera) {
        if (versionHandler.isDemoMode()) {
            Camera testCam = cameraControlService.findFirst();
            if (null != testCam && !testCam.getUid().equals(usbCamera.getUid())) {
                SlotLoggerFactory.get(usbCamera).error(
                        "Switching to storage mode failed due to DEMO MODE (only first camera in db is allowed: {}), camera: {}",
                        testCam.getUid(),
                        usbCamera
                );
                usbCamera.setValid(false);
                usbCameraToolbox.createEventOnSwitchToStorageFail(usbCamera);
                return true;
            }
        }
        return false;
    }

    private void initCameras(CamerasData data) {
        if (!initDone) {
            doInit(data);
            initDone = true;
        }
    }

    /**
     * Matches drives present at startup to database cameras through their slot's USB source. Each
     * match becomes a storage-mode UsbCamera that is registered in the snapshot and the service.
     * Storage-mode cameras found at this point are only logged; no state changes.
     */
    private void doInit(CamerasData data) {
        log.info("Initial USB storages init...");

        UsbDriveList result = usbDriveWatcherBean.refresh();

        log.info("Total inserted cameras in storage mode: {}", data.getStorageMode().size());

        if (!data.getStorageMode().isEmpty()) {
            log.error("Entering failed state due to storage mode cameras are present");
        }

        for (USBStorageDevice dev : result.getInserted()) {
            final UsbCameraInfo info = usbCameraToolbox.readCameraInfo(dev);

            if (!usbCameraToolbox.isInfoValid(info, dev)) {
                continue;
            }

            final Camera dbCam = usbCameraToolbox.isDbCameraValid(info, dev);

            if (dbCam == null) {
                continue;
            }

            Slot slot = slotControlService.findBySlotNumber(dbCam.getSlotId());
            // A drive whose slot has no USB source in this snapshot is logged and skipped.
            UsbCameraSource found = usbCameraToolbox.findUsbCameraSource(data, slot);

            if (found == null) {
                usbCameraToolbox.logThatUsbCameraNotFound(slot, info, dev);
                continue;
            }

            UsbCamera cam = createUsbCamera(found, dbCam, info, dev);

            SlotLoggerFactory.get(slot).info("USB storage camera: {}", cam);

            addUsbCameraToEverywhere(data, cam);
        }

        log.info("Initial done.");
    }

    /**
     * Builds a storage-mode camera from the database record; validity comes from the drive info,
     * and an invalid camera gets error 1.
     */
    private UsbCamera createUsbCamera(UsbCameraSource found, Camera camera, UsbCameraInfo info, USBStorageDevice dev) {
        final UsbCamera cam = new UsbCamera(found)
                .setCamera(camera)
                .setInsertedAt(camera.getInsertTime())
                .setStorage(dev)
                .setCharge(camera.getCharge())
                .setUid(camera.getUid())
                .setStorageMode(true)
                .setValid(info.isValid());

        if (!cam.isValid()) {
            cam.setError(1);
            SlotLoggerFactory.get(found).warn("Camera identification failed: {} of device: {}, info: {}",
                    info.getCameraId(), dev, info);
        }

        // The toolbox result is only logged here; nothing else in this method uses it.
        if (usbCameraToolbox.isForceInvalidateCam(camera)) {
            log.info("Force invalidation camera {}", camera.getId());
        }

        return cam;
    }

    /**
     * Also putting the camera in the all-cameras map makes updateStorageModeCameraList treat its
     * source as known, not as an unknown rattle camera.
     */
    private void addUsbCameraToEverywhere(CamerasData data, UsbCamera cam) {
        data.insert(cam);
        usbCameraService.addCamera(cam);
        data.putToAll(cam.getUsbSource(), cam);
    }

    /**
     * Returns true while fewer seconds than the maximum have passed since the last storage
     * detection. Past that point, a refresh that still shows inserted drives re-arms the
     * countdown. For example, with a 30 s maximum and 2 drives seen at 31 s, warmup runs for
     * another 30 s.
     */
    private boolean isWarmupInProgress() {
        final long warmupTime = getMaxWarmupTime();

        if (warmupEndMessagePrinted) {
            return false;
        }

        // Called on every in-progress check but acts only the first time.
        doOnWarmupStart(warmupTime);

        long diff = Utils.secondsBetween(lastStorageDetectedTs, new Date());
        if (diff < warmupTime) {
            return true;
        }

        // WARMUP end detection
        UsbDriveList result = usbDriveWatcherBean.refresh();
        int insertedListSize = result.getInserted().size();
        if (insertedListSize > 0) {
            lastStorageDetectedTs = new Date();
            log.info("Arming WARMUP again due to new cameras in storage mode detected: {}", insertedListSize);
            return true;
        }

        doOnWarmupEnd();

        return false;
    }

    /**
     * On its first call, logs the warmup length and refreshes the drive watcher once.
     */
    private void doOnWarmupStart(final long warmupTime) {
        if (!warmupStartMessagePrinted) {
            log.info("Waiting for the WARMUP for the {}s..", warmupTime);
            warmupStartMessagePrinted = true;
            usbDriveWatcherBean.refresh();
        }
    }

    /**
     * Acts once: logs the total warmup time from warmupStartTs and resets the drive watcher.
     */
    private void doOnWarmupEnd() {
        if (!warmupEndMessagePrinted) {
            long totalSeconds = Utils.secondsBetween(warmupStartTs, new Date());
            log.info("WARMUP completed, takes {}s", totalSeconds);
            warmupEndMessagePrinted = true;
            usbDriveWatcherBean.reset();
        }
    }

    /**
     * Uses the static warmup value truncated to an int; in demo mode, values above 5 become 5.
     */
    private long getMaxWarmupTime() {
        long time = StaticConfig.WARMUP_TIME.intValue();
        if (versionHandler.isDemoMode() && time > 5) {
            // DEMO mode caps the warmup at 5 seconds
            time = 5;
        }
        return time;
    }

    /**
     * Raises the unauthorized-eject event and starts an env shot with it, only when a database
     * camera is linked.
     */
    private void handleUnauthEject(final UsbCamera usbCamera) {
        Camera camera = usbCamera.getCamera();
        if (null != camera) {
            envShotBean.startEnvShot(
                    usbCameraToolbox.createEventOnCameraUnauthEject(camera)
            );
        }
    }

    /**
     * LibUsb.init is called with null, which is the library's default context; failures are logged
     * and do not stop startup.
     */
    @PostConstruct
    private void init() {
        this.context = null;

        Context context = null;

        try {
            context = new Context();
            int result = LibUsb.init(null);
            if (result != LibUsb.SUCCESS) {
                throw new LibUsbException("Unable to initialize libusb.", result);
            }
        } catch (Exception e) {
            log.error("unable to create USB context", e);
        }

        this.context = context;
    }

    /**
     * When a context exists, unrefs each known camera's device and logs per-camera failures
     * without stopping the loop. It then exits libusb and clears the context.
     */
    @PreDestroy
    private void done() {
        if (null != context) {
            for (UsbCamera usbCamera : cameraControlService.getUsbCameras().values()) {
                try {
                    LibUsb.unrefDevice(usbCamera.getUsbSource().getDevice());
                } catch (Exception e) {
                    log.error("cameraId {}", usbCamera.getCamera().getId(), e);
                }
            }
            LibUsb.exit(null);
            context = null;
        }
    }
}
