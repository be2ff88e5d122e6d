/*
 * Collects camera maintenance results from two sides into one in-memory record per camera id: a
 * scheduled pass over USB cameras that are in storage mode and flagged for service, which fills
 * the record through CameraDataChecker, and an operator request, which fills the manual check
 * fields and the user id. A record is persisted only when it carries a user id; on save its cache
 * entry is dropped and a success or failure event is raised. Errors in the scheduled pass clear
 * the entry and raise an abort event instead.
 */
package ru.solnovex.spo.maintenance;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.CameraMaintenance;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.CameraMaintenanceControlService;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.web.api.v1.dto.requests.CameraServiceResultRequestDto;

@Service
public class CameraMaintenanceService {

    private static final Logger log = LoggerFactory.getLogger(CameraMaintenanceService.class);

    private final CameraMaintenanceControlService cameraMaintenanceControlService;
    private final CameraDataChecker cameraDataChecker;
    private final CameraControlService cameraControlService;
    private final EventsFactory eventsFactory;
    /**
     * Partial records keyed by camera id, waiting for the other side's data; entries leave on
     * save, abort or an explicit clean.
     */
    private final Map<Long, CameraMaintenance> maintenanceCache = new ConcurrentHashMap<>();

    /**
     * Runs in its own transaction, suspending any transaction of the caller.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void doCamerasMaintenance() {
        cameraControlService.getUsbCameras()
                .values()
                .stream()
                .filter(this::needsForMaintenance)
                .forEach(this::performMaintenance);
    }

    public void handleMaintenanceDataFromRequest(CameraServiceResultRequestDto request, Long cameraId, User operator) {
        final Camera camera = cameraControlService.findById(cameraId);
        // The last service time is set before the cache is touched, so it changes even when
        // nothing is saved.
        cameraControlService.setLastServiceTime(camera);

        // The one-slot array carries the updated record out of the compute lambda, which cannot
        // assign a local; saving happens after compute returns rather than inside the remapping
        // function.
        final CameraMaintenance[] toSave = new CameraMaintenance[1];
        // With no cached entry, a new record built from the request is cached and nothing is saved
        // yet; with an entry from the scheduler, it is updated in place and handed out for saving.
        maintenanceCache.compute(cameraId, (id, currentVal) ->
                Optional.ofNullable(currentVal)
                        .map(existing ->
                                updateMaintenance(existing, request, operator)
                                        .map(updated -> {
                                            toSave[0] = updated;
                                            return updated;
                                        })
                                        .orElse(existing)
                        ).orElse(new CameraMaintenance(request, cameraId, operator.getId()))
        );
        if (toSave[0] != null) {
            saveMaintenance(toSave[0], camera);
            log.debug("Maintenance saved from request: {}", toSave[0]);
        }
    }

    public void abortMaintenance(Long cameraId) {
        cleanMaintenanceCache(cameraId);
        createEventOnCameraMaintenance(cameraControlService.findById(cameraId), null);
    }

    public void cleanMaintenanceCache(Long cameraId) {
        maintenanceCache.remove(cameraId);
    }

    /**
     * All three must hold: storage mode, an attached Camera, and its service flag set.
     */
    private boolean needsForMaintenance(UsbCamera usbCamera) {
        return usbCamera.isStorageMode()
                && usbCamera.getCamera() != null
                && usbCamera.getCamera().isServiceMode();
    }

    /**
     * Any exception clears the cache entry and raises the abort event; the filter has already
     * ensured getCamera() is not null.
     */
    private void performMaintenance(UsbCamera usbCamera) {
        try {
            CameraMaintenance maintenance = maintainUsbCamera(usbCamera);
            saveMaintenance(maintenance, usbCamera.getCamera());
            log.debug("Maintenance saved from scheduler: {}", maintenance);
            // Runs even when saveMaintenance skipped persisting for lack of a user id, so the
            // service flag goes off while the record stays cached for the request side.
            completeCameraMaintenance(usbCamera);
        } catch (Exception e) {
            log.error("Failed to perform maintenance for camera {}", usbCamera.getCamera().getId(), e);
            abortMaintenance(usbCamera.getCamera().getId());
        }
    }

    private CameraMaintenance maintainUsbCamera(UsbCamera usbCamera) {
        try {
            final Long cameraId = usbCamera.getCamera().getId();
            final Timestamp start = new Timestamp(System.currentTimeMillis());

            return maintenanceCache.compute(cameraId, (id, currentVal) ->
                    Optional.ofNullable(currentVal)
                            .map(existing -> {
                                // A record whose glonass was cleared by a request skips the
                                // glonass check; a fresh record always checks it.
                                boolean isCheckingGlonass = !Objects.isNull(existing.getGlonass());
                                handleCameraData(usbCamera, existing, start, isCheckingGlonass);
                                return existing;
                            })
                            .orElseGet(() -> {
                                CameraMaintenance newMaintenance = new CameraMaintenance().setStartTime(start).setCameraId(cameraId);
                                handleCameraData(usbCamera, newMaintenance, start, true);
                                return newMaintenance;
                            })
            );
        } catch (Exception e) {
            log.error("Unexpected error during maintenance", e);
            abortMaintenance(usbCamera.getCamera().getId());
            // The exception is rethrown after the abort so the caller sees the failure too.
            throw e;
        }
    }

    private void handleCameraData(UsbCamera usbCamera, CameraMaintenance maintenance, Timestamp start, boolean isCheckingGlonass) {
        cameraDataChecker.handleCameraData(usbCamera, maintenance, start, isCheckingGlonass);
    }

    private Optional<CameraMaintenance> updateMaintenance(CameraMaintenance existing, CameraServiceResultRequestDto request, User operator) {
        existing
                .setUserId(operator.getId())
                .setDocumentation(request.getDocumentation())
                .setFlash(request.getFlash())
                .setNightMode(request.getNightMode())
                .setCleaning(request.getCleaning())
                .setBody(request.getBody());

        // A request without glonass clears the stored value, which checkAndSetSuccess then counts
        // as a pass; otherwise the existing value is kept.
        if (Objects.isNull(request.getGlonass())) {
            existing.setGlonass(null);
        }
        return Optional.of(existing);
    }

    private void saveMaintenance(CameraMaintenance maintenance, Camera camera) {
        // Success and stop time are set on the record even when it is not persisted below.
        checkAndSetSuccess(maintenance);
        maintenance.setStopTime(new Timestamp(System.currentTimeMillis()));

        // Without a user id the record is left in the cache and no event is raised.
        Optional.ofNullable(maintenance.getUserId()).ifPresent(userId -> {
            cameraMaintenanceControlService.save(maintenance);
            maintenanceCache.remove(maintenance.getCameraId());
            createEventOnCameraMaintenance(camera, maintenance.getSuccess());
        });
    }

    private void checkAndSetSuccess(CameraMaintenance maintenance) {
        // Glonass passes when null or true; every other flag must be non-null and true. For
        // example, all true but nightMode null gives false.
        maintenance.setSuccess(
                (Objects.isNull(maintenance.getGlonass()) || maintenance.getGlonass()) &&
                        (maintenance.getFlash() != null && maintenance.getFlash()) &&
                        (maintenance.getNightMode() != null && maintenance.getNightMode()) &&
                        (maintenance.getHighRecordings() != null && maintenance.getHighRecordings()) &&
                        (maintenance.getBody() != null && maintenance.getBody()) &&
                        (maintenance.getLowRecordings() != null && maintenance.getLowRecordings()) &&
                        (maintenance.getPhoto() != null && maintenance.getPhoto())
        );
    }

    private void completeCameraMaintenance(UsbCamera usbCamera) {
        Camera camera = usbCamera.getCamera();
        camera.setServiceMode(false);
        cameraControlService.save(camera);
        // The updated camera is put back on the USB entry and registered again under its source,
        // so later lookups see service mode off.
        usbCamera.setCamera(camera);
        cameraControlService.putUsbCamera(usbCamera.getUsbSource(), usbCamera);
    }

    private Event createEventOnCameraMaintenance(Camera camera, Boolean success) {
        return eventsFactory.createEvent(determineEvent(success), camera);
    }

    private Events determineEvent(Boolean success) {
        // A null success means the maintenance was aborted rather than finished.
        if (Objects.isNull(success)) return Events.ABORT_CAMERA_MAINTENANCE;

        return success ? Events.SUCCESSFUL_CAMERA_MAINTENANCE : Events.UNSUCCESSFUL_CAMERA_MAINTENANCE;
    }

    public CameraMaintenanceService(
            final CameraMaintenanceControlService cameraMaintenanceControlService,
            final CameraDataChecker cameraDataChecker,
            final CameraControlService cameraControlService,
            final EventsFactory eventsFactory) {
        this.cameraMaintenanceControlService = cameraMaintenanceControlService;
        this.cameraDataChecker = cameraDataChecker;
        this.cameraControlService = cameraControlService;
        this.eventsFactory = eventsFactory;
    }
}
