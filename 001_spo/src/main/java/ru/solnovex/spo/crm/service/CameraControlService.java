/*
 * Tracks connected USB cameras in an in-memory map keyed by their source, each entry optionally
 * carrying its persisted Camera row, and manages those rows through the repository. Lookups and
 * readiness checks run over the map, while assignment, attachment, service and error changes
 * reload or take a Camera, save it, then call updateUsbCamerasCamera so every connected entry with
 * that uid sees the saved row. Most state changes then emit an event through eventsFactory.
 * Readiness combines device validity, storage mode, completed download and a charge percentage
 * estimated from time since insertion.
 */
package ru.solnovex.spo.crm.service;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.repository.CameraRepo;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.exceptions.CameraNotFoundException;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.toolbox.Utils;

@Service
@RequiredArgsConstructor
@Slf4j
public class CameraControlService {

    private final Config config;
    private final CameraRepo cameraRepo;
    private final EventsFactory eventsFactory;

    private final SlotControlService slotControlService;

    /**
     * Connected cameras only; getUsbCameras hands out copies, so entries change only through
     * putUsbCamera and deleteUsbCamera.
     */
    private final Map<UsbCameraSource, UsbCamera> cameras = new HashMap<>();

    public Map<UsbCameraSource, UsbCamera> getUsbCameras() {
        return new HashMap<>(cameras);
    }

    public UsbCamera putUsbCamera(UsbCameraSource source, UsbCamera usbCamera) {
        // Returns the camera previously registered for this source, or null if there was none.
        return cameras.put(source, usbCamera);
    }

    public UsbCamera deleteUsbCamera(UsbCameraSource source) {
        return cameras.remove(source);
    }

    public UsbCamera findUsbCamera(UsbCameraSource source) {
        return cameras.get(source);
    }

    /**
     * Linear scan returning the first match in HashMap order; uid must be non-null because equals
     * is called on it.
     */
    public UsbCamera findUsbCamera(String uid) {
        for (UsbCamera usbCamera : cameras.values()) {
            if (uid.equals(usbCamera.getUid())) {
                return usbCamera;
            }
        }
        return null;
    }

    /**
     * Matches on the database id of the attached Camera row; entries with no row are skipped, and
     * id must be non-null.
     */
    public UsbCamera findUsbCamera(Long id) {
        for (UsbCamera usbCamera : cameras.values()) {
            if (usbCamera.getCamera() != null && id.equals(usbCamera.getCamera().getId())) {
                return usbCamera;
            }
        }
        return null;
    }

    public UsbCamera findValidUsbCameraByUserId(long userId) {
        for (UsbCamera camera : cameras.values()) {
            if (!camera.isValid() || camera.getCamera() == null) {
                continue;
            }
            Long camerasUserId = camera.getCamera().getUserId();
            if (camerasUserId != null && Objects.equals(camerasUserId, userId)) {
                return camera;
            }
        }
        return null;
    }

    /**
     * With a cameraId only that camera qualifies; without one, the oldest inserted camera is tried
     * first. A forced call returns the first candidate whatever its state, otherwise the first one
     * ready for assignment; forced is unboxed, so it must not be null.
     */
    public UsbCamera findReadyCamera(Long cameraId, Boolean forced) {

        ArrayList<UsbCamera> values = new ArrayList<>(cameras.values());

        if (cameraId == null && values.size() > 1) {
            // sort by insertTime if there is more than one camera
            values.sort((o1, o2) -> {
                // Entries with no Camera row sort ahead of the rest, and a missing insert time on
                // either side counts as equal.
                if (null == o1.getCamera())
                    return -1;
                if (null == o2.getCamera())
                    return 1;
                Timestamp inserted1 = o1.getCamera().getInsertTime();
                Timestamp inserted2 = o2.getCamera().getInsertTime();
                if (inserted1 != null && inserted2 != null) {
                    return inserted1.compareTo(inserted2);
                } else {
                    return 0;
                }
            });
        }

        for (UsbCamera usbCamera : values) {
            if (cameraId != null && (usbCamera.getCamera() == null || !cameraId.equals(usbCamera.getCamera().getId()))) {
                continue;
            }

            if (forced) {
                return usbCamera;
            }
            if (isCameraReadyForAssign(usbCamera)) {
                return usbCamera;
            }
        }
        return null;
    }

    public Camera save(Camera camera) {
        return cameraRepo.save(camera);
    }

    public Camera save(UsbCamera camera, User user, User operator) {
        // Reloads the row by uid, throwing CameraNotFoundException if absent. A null user clears
        // userId and assignTime, and a null operator clears operatorId; save(UsbCamera) uses this
        // to clear all three.
        Camera dbc = findByUid(camera.getCamera().getUid());
        dbc
                .setOperatorId(operator == null ? null : operator.getId())
                .setUserId(user == null ? null : user.getId())
                .setAssignTime(user == null ? null : new Timestamp(System.currentTimeMillis()));
        return save(dbc);
    }

    public Camera save(UsbCamera camera) {
        return save(camera, null, null);
    }

    public Camera findByUid(String uid) {
        List<Camera> cameras = cameraRepo.findByUid(uid);
        if (cameras.isEmpty()) {
            throw new CameraNotFoundException(uid);
        }
        // Duplicate uids are only logged; the first row returned by the repository wins.
        if (cameras.size() > 1) {
            log.warn("There are {} cameras in DB with Uid {}", cameras.size(), uid);
        }
        return cameras.get(0);
    }

    public Camera findFirst() {
        return cameraRepo.findFirst();
    }

    public Long count() {
        return cameraRepo.count();
    }

    public List<Camera> findByUserId(Long id) {
        return cameraRepo.findByUserId(id);
    }

    public Camera findAssignedCameraByUserId(Long id) {
       // Returns the first of the user's rows whose camera is not currently connected, or null
       // when every such camera is connected or the user has none.
       for (Camera camera : findByUserId(id)) {
           if (null == findUsbCamera(camera.getId())) {
               return camera;
           }
       }

       return null;
    }

    public Camera findById(Long id) {
        return cameraRepo.findById(id).orElse(null);
    }

    /**
     * Возвращает список id камер, которые:
     * - скачанны
     * - не присоединены
     * - установлены в ячейку
     *
     * @return список id камер, которые:
     *  - скачанны
     *  - не присоединены
     *  - установлены в ячейку
     */
    public List<Long> findFreeCameras() {
        // A camera is free when its download info exists and is completed, its row is not attached
        // to a user, and the slot service finds a slot for its USB source.
        return getUsbCameras().values().stream()
                .filter(usbCamera -> usbCamera.getDownloadInfo() != null)
                .filter(usbCamera -> usbCamera.getDownloadInfo().isCompleted())
                .filter(usbCamera -> !usbCamera.getCamera().isAttachedToUser())
                .filter(usbCamera -> slotControlService.findSlot(usbCamera.getUsbSource()) != null)
                .map(usbCamera -> usbCamera.getCamera().getId())
                .collect(Collectors.toList());
    }

    public void attachToUser(final Long cameraId, final User user) {
        setAttachedToUser(cameraId, true, user);
    }

    public void detachFromUser(final Long cameraId, final User user) {
        setAttachedToUser(cameraId, false, user);
    }

    /**
     * used for assigned cameras info
     *
     * @return number of cameras assigned to user
     */
    public Integer countAssignedCameras() {
        // Loads every row and counts those with a userId, so disconnected cameras are included,
        // unlike the connected-only counters below.
        Integer assignedCamerasNumber = 0;
        for (Camera camera : cameraRepo.findAll()) {
            if (camera.getUserId() != null) {
                assignedCamerasNumber++;
            }
        }
        return assignedCamerasNumber;
    }

    public void updateEjectTime(UsbCamera camera) {
        // The eject time is stamped on the row reloaded by uid. Transport mode is only ever set
        // here, never cleared, and the saved row is put back on the USB camera.
        Camera cam = findByUid(camera.getUid());
        cam.setEjectTime(new Timestamp(System.currentTimeMillis()));
        if (camera.isSwitchingToTransportMode()) {
            cam.setTransportMode(true);
        }
        save(cam);
        camera.setCamera(cam);
    }

    public boolean isCameraReadyForAssign(UsbCamera camera) {
        return isCameraReady(camera)
                && null != camera.getCamera()
                && null == camera.getCamera().getUserId();
    }

    public boolean isPreventClearAssign(Camera dbc) {
        // True only when both times exist and the assignment was recorded after the current
        // insertion.
        return null != dbc.getInsertTime() && null != dbc.getAssignTime()
                && dbc.getAssignTime().after(dbc.getInsertTime());
    }

    /**
     * Здесь не проверяется, выдана ли камера сотруднику;
     * эта проверка вынесена из этого метода.
     */
    public boolean isCameraReady(UsbCamera camera) {
        // Every condition must hold unless the camera is forced, which overrides all of them,
        // validity included.
        boolean ready = camera.isValid()
                && camera.isStorageMode()
                && null != camera.getDownloadInfo()
                && camera.getDownloadInfo().isCompleted()
                && isCameraFullCharged(camera);

        // if camera forced, charge time is ignored
        return ready || camera.isForced();
    }

    public Integer countReadyCameras(List<UsbCamera> cameras) {
        Integer readyCamerasCounter = 0;
        for (UsbCamera camera : cameras) {
            if (isCameraReady(camera)) {
                readyCamerasCounter++;
            }
        }
        return readyCamerasCounter;
    }

    public boolean isCameraFullCharged(UsbCamera camera) {

        int percent = getFakeChargePercent(camera);
        final long acceptable = config.getSettings().getChargeMinAcceptable();
        // Example: with a minimum acceptable of 80, an estimate of 85 passes and 79 fails; 100
        // always passes even if the setting exceeds 100.
        return percent >= acceptable || 100 == percent;
    }

    /**
     * Estimates charge from whole minutes since insertion, clamped to 0–100; 0 when the insert
     * time is unknown.
     */
    public int getFakeChargePercent(UsbCamera camera) {
        if (null == camera.getInsertedAt())
            return 0;

        // Example: a setting of 2 gives duration 120.
        long duration = config.getSettings().getChargeFakeDuration() * 60;     // charge wait time
        boolean estimatedFakeCharge = config.getSettings().getChargeFakeEstimated();    // linear charge or by start percent
        long diff = Utils.secondsBetween(camera.getInsertedAt(), new Date()) / 60;

        int percent;
        if (estimatedFakeCharge) {
            // Here the slope is remainingPercent / (duration * remainingPercent / 100), which
            // equals 100 / duration, so the line starts at the reported charge. Example: charge
            // 40, duration 120, diff 30 gives 40 + floor(60 / 72 * 30) = 65. At charge 100 the
            // ratio is 0/0, NaN casts to 0, and the result stays 100.
            double remainingPercent = 100d - camera.getCharge();
            double remainingDuration = duration * remainingPercent / 100d;
            percent = camera.getCharge() + (int) Math.floor(remainingPercent / remainingDuration * diff);
        } else {
            // Example: duration 120 and diff 30 give floor(0.8333 * 30) = 25. With duration 0 any
            // positive diff yields infinity, which the int cast and clamp turn into 100.
            percent = (int) Math.floor((100.0 / duration) * diff);
        }
        if (percent < 0)
            percent = 0;
        else if (percent > 100)
            percent = 100;

        return percent;
    }

    public Camera unassignCamera(Long userId) {
        // Requires the user to have an assigned camera that is not connected, since a null result
        // from findAssignedCameraByUserId is dereferenced. After that, the order is save, refresh
        // the cache, then emit the event.
        Camera dbc = findAssignedCameraByUserId(userId)
                .setOperatorId(null)
                .setUserId(null)
                .setAssignTime(null);

        save(dbc);
        updateUsbCamerasCamera(dbc);
        createEventOnCameraCancelAssign(dbc);

        return dbc;
    }

    public void setLastServiceTime(Camera dbc) {
        dbc.setLastServiceTime(new Timestamp(System.currentTimeMillis()));
        save(dbc);
        updateUsbCamerasCamera(dbc);
    }

    public void setChargingTimeError(Camera dbc) {
        dbc.setChargingTimeError(true);
        save(dbc);
        updateUsbCamerasCamera(dbc);
        createEventOnCameraChargingTimeError(dbc);
    }

    /**
     * used for alert info
     *
     * @return true if any connected camera has a charging time error and false otherwise
     */
    public boolean isChargingAlert() {
        // Looks only at connected cameras, so errors on disconnected rows raise no alert.
        for (UsbCamera usbCamera : cameras.values()) {
            if (usbCamera.getCamera() != null && usbCamera.getCamera().isChargingTimeError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * used for counting error cameras
     *
     * @return number of connected cameras with a charging time error
     */
    public Integer countChargingErrorCameras() {
        int count = 0;
        for (UsbCamera usbCamera : cameras.values()) {
            if (usbCamera.getCamera() != null && usbCamera.getCamera().isChargingTimeError()) {
                count++;
            }
        }
        return count;
    }

    public Integer countCamerasInTransportMode() {
        return cameraRepo.countByTransportMode();
    }

    /**
     * used for counting number of service error cameras
     *
     * @return number of connected cameras not serviced for more than a day
     */
    public Integer countServiceErrorCameras() {
        int count = 0;
        for (UsbCamera usbCamera : cameras.values()) {
            // Counts connected cameras last serviced more than 86,400,000 ms ago; each connected
            // row must have a last service time.
            if (usbCamera.getCamera() != null && (System.currentTimeMillis() - usbCamera.getCamera().getLastServiceTime().getTime()) > 1000 * 60 * 60 * 24) {
                count++;
            }
        }
        return count;
    }

    public Camera clearCameraData(UsbCamera cam) {
        // Clears the assignment on the reloaded row but, unlike unassignCamera, leaves connected
        // entries and events untouched.
        return save(findByUid(cam.getCamera().getUid())
                .setUserId(null)
                .setOperatorId(null)
                .setAssignTime(null));
    }

    private void setAttachedToUser(Long cameraId, final Boolean attachedToUser, final User user) {
        // cameraId must match an existing row, because findById returns null otherwise. The saved
        // state is pushed to the cache before the attach or detach event is created.
        Camera camera = findById(cameraId).setAttachedToUser(attachedToUser);
        save(camera);
        updateUsbCamerasCamera(camera);
        if (attachedToUser) {
            createEventOnCameraAttached(camera, user);
        } else {
            createEventOnCameraDetached(camera, user);
        }
    }

    private void updateUsbCamerasCamera(Camera camera) {
        for (UsbCamera usbCamera : cameras.values()) {
            // Replaces the row on every connected entry sharing the uid, so later readiness and
            // count checks read the saved state.
            if (usbCamera.getCamera() != null && Objects.equals(camera.getUid(), usbCamera.getCamera().getUid())) {
                usbCamera.setCamera(camera);
            }
        }
    }

    private Event createEventOnCameraCancelAssign(Camera camera) {
        return eventsFactory.createEvent(Events.CAMERA_CANCEL_ASSIGN, camera);
    }

    private Event createEventOnCameraAttached(Camera camera, User user) {
        return eventsFactory.createEvent(Events.CAMERA_ATTACHED, camera, buildComment(user));
    }

    private Event createEventOnCameraDetached(Camera camera, User user) {
        return eventsFactory.createEvent(Events.CAMERA_DETACHED, camera, buildComment(user));
    }

    private Event createEventOnCameraChargingTimeError(Camera camera) {
        return eventsFactory.createEvent(Events.ERR_CHARGING_TIME, camera);
    }

    private EventParams buildComment(final User user) {
        // The user must be non-null; the comment joins first and last name with no separator.
        return EventParams.builder().comment(user.getFirstName() + user.getLastName()).build();
    }

}
