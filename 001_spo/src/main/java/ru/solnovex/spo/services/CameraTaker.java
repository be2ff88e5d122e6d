/*
 * Hands out cameras from lockable boxes and takes them back. `takeCamera` resolves a user by code
 * and picks a ready camera, optionally the one attached to that user. It then unlocks that
 * camera's box when locks are enabled, saves the assignment and raises an assign or forced-assign
 * event. `takeCameraForTransferToTransportMode` does the same without a user and flags the camera
 * for transport mode. `returnCamera` unlocks one box with free slots, preferring unclosed boxes.
 * The untake methods walk box slots and cancel assignments that can be safely ejected.
 */
package ru.solnovex.spo.services;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Box;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.model.UnauthorizedEject;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.BoxControlService;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.crm.service.UnauthorizedEjectControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.exceptions.BoxNotFoundException;
import ru.solnovex.spo.exceptions.CameraNotFoundException;
import ru.solnovex.spo.exceptions.CameraTakeException;
import ru.solnovex.spo.exceptions.NoFreeCamerasFoundException;
import ru.solnovex.spo.exceptions.OpenCameraLockException;
import ru.solnovex.spo.primitives.ReturnCameraInfo;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.usb.UsbCameraToolbox;

/**
 * طابتىرنى ئىشلەتكىلى ئېلىش، بىكار قىلىش ۋە زاپاسقا قايتۇرۇۋەتكىلى ئېلىش
 */
@Service
@AllArgsConstructor
public class CameraTaker {

    private static final Logger log = LoggerFactory.getLogger(CameraTaker.class);

    private final Config config;
    private final BoxBean boxBean;
    private final LocksService locksService;
    private final EventsFactory eventsFactory;
    private final UsbCameraToolbox usbCameraToolbox;
    private final BoxControlService boxControlService;
    private final UserControlService userControlService;
    private final SlotControlService slotControlService;
    private final CameraControlService cameraControlService;
    private final UnauthorizedEjectControlService unauthorizedEjectControlService;

    /**
     * ئىشلەتكۈچىگە ئاتالغان يېڭى طابتىرنى ئىشلەتكىلى بېرىش
     */
    public UsbCamera takeCamera(final User operator, final String userCode, final Boolean forced)
            throws CameraTakeException, OpenCameraLockException {

        // When attach-to-user mode is off, `getCameraId` yields null and any ready camera may be
        // chosen.
        User user = findUserByCode(userCode);
        Long cameraId = getCameraId(user);
        // With a null id this only checks that at least one USB camera is known at all. With an
        // id, that specific camera must exist.
        validateCameraExists(cameraId);

        UsbCamera camera = cameraControlService.findReadyCamera(cameraId, forced);
        validateCameraFound(camera);
        // The box is found and unlocked before saving; if the camera's box is unknown,
        // `BoxNotFoundException` is thrown and no assignment is stored.
        if (isLocksEnabled()) {
            locksService.unlockBox(findCameraBox(camera));
        }
        // The saved record replaces the camera's record so the event below is built from the
        // stored assignment.
        camera.setCamera(cameraControlService.save(camera, user, operator));
        makeCameraTakeEvent(camera, forced);
        camera.setForced(forced);
        return camera;
    }

    /**
     * زاپاسقا ئېلىۋەتكىلى ئېلىش
     */
    public UsbCamera takeCameraForTransferToTransportMode(final User operator, final Long id)
            throws CameraTakeException, OpenCameraLockException {
        UsbCamera camera = cameraControlService.findUsbCamera(id);
        validateCameraFound(camera);
        if (isLocksEnabled()) {
            locksService.unlockBox(findCameraBox(camera));
        }
        // Saved with a null user, since this take is for an operator moving the camera to
        // transport mode, not an assignment.
        camera.setCamera(cameraControlService.save(camera, null, operator));
        createEventOnCameraTakeForTransferToTransportMode(camera);
        camera.setSwitchingToTransportMode(true);
        return camera;
    }

    /**
     * قايتۇرۇۋالىدىغان قۇتىنى ئېلىش
     */
    public ReturnCameraInfo returnCamera() throws CameraTakeException {
        // When enabled, every box holding an unauthorized eject is unlocked first, in addition to
        // the box chosen below.
        if (config.getSettings().getUnauthorizedEjectControlEnabled()) {
            unlockAllBoxesWithUnauthorizedEjects();
        }
        // Unclosed boxes are tried first, then all boxes; `BoxNotFoundException` is thrown only
        // when no box has a free slot.
        ReturnCameraInfo returnCameraInfo = findFreeBox(boxBean.getUnclosedBoxes());
        if (returnCameraInfo == null) {
            returnCameraInfo = findFreeBox(boxControlService.getBoxes().values());
            if (returnCameraInfo == null) {
                throw new BoxNotFoundException();
            }
        }
        return returnCameraInfo;
    }

    /**
     * Unlocks only the first box with free slots and returns it. For example, boxes with 0 and 3
     * free slots unlock the second and return its number with 3. Returns null, unlocking nothing,
     * when none have space.
     */
    private ReturnCameraInfo findFreeBox(Collection<Box> boxes) {
        int freeCount;
        for (Box box : boxes) {
            freeCount = boxBean.getFreeSlotsInBox(box);
            if (freeCount > 0) {
                locksService.unlockBox(box);
                return new ReturnCameraInfo(box.getBoxNumber(), freeCount);
            }
        }
        return null;
    }

    /**
     * بەلگىلىنىدىغان قۇتىدىكى بارلىق طابتىرنى بىكار قىلىش مەشغۇلاتى
     */
    public void untakeAllCamerasInBox(final long boxNumber) {
        Set<Slot> slots = boxBean.getBoxSlots(boxNumber);
        UsbCamera camera;
        for (Slot slot : slots) {
            camera = cameraControlService.findUsbCamera(slot.getUsbCameraSource());
            // Slots with no known camera, no record or no assigned user are skipped, so only
            // assigned cameras are untaken.
            if (null == camera || null == camera.getCamera() || null == camera.getCamera().getUserId()) {
                continue;
            }
            untakeCamera(camera);
        }
    }

    public void returnUntakenCamera() {
        for (Box box : boxControlService.getBoxes().values()) {
            untakeAllCamerasInBox(box.getBoxNumber());
        }
    }

    private void unlockAllBoxesWithUnauthorizedEjects() {
        // A set is used so a box with several unauthorized ejects is unlocked once.
        Set<Box> boxSet = new HashSet<>();
        for (UnauthorizedEject unauthorizedEject : unauthorizedEjectControlService.findAll()) {
            boxSet.add(boxControlService.findBoxInCache(slotControlService.findBySlotNumber(unauthorizedEject.getSlotId()).getBoxNumber()));
        }
        for (Box box : boxSet) {
            locksService.unlockBox(box);
        }
    }

    private void untakeCamera(final UsbCamera camera) {
        // Only cameras assigned after their last insertion are untaken; otherwise the camera is
        // still downloading or charging per the log.
        if (!isCameraCanBeEjected(camera.getCamera())) {
            log.info("Untake camera is skipped due downloading or charging: {}", camera);
            return;
        }

        // The camera must currently be visible in storage mode, meaning it is physically in a
        // slot.
        if (!usbCameraToolbox.findCameras(UsbCameraToolbox.CAM_STORAGE_MODE).contains(camera.getUsbSource())) {
            log.error("untake camera is skipped cause camera is not in slot");
            return;
        }

        log.info("Untake camera {}", camera);

        createEventOnCameraUntake(camera);
        // The save result replaces the record and the forced flag is cleared so the camera no
        // longer appears force-taken.
        camera.setCamera(cameraControlService.save(camera));
        camera.setForced(false);
    }

    private User findUserByCode(final String userCode) {
        return userControlService.findActiveUserByCode(userCode);
    }

    private Box findCameraBox(final UsbCamera camera) {
        Box box = boxBean.findCameraBox(camera.getUsbSource());
        validateCameraBox(box, camera);
        return box;
    }

    private void validateCameraFound(UsbCamera usbCamera) {
        if (usbCamera == null) {
            throw new NoFreeCamerasFoundException();
        }
    }

    private void validateCameraExists(Long cameraId) {
        boolean cameraNotExists;
        if (cameraId == null) {
            cameraNotExists = cameraControlService.getUsbCameras().isEmpty();
        } else {
            cameraNotExists = cameraControlService.findUsbCamera(cameraId) == null;
        }
        if (cameraNotExists) {
            throw new CameraNotFoundException();
        }
    }

    private void validateCameraBox(final Box box, final UsbCamera camera) {
        if (null == box) {
            log.error("LOCKS: ERROR! Unable to find camera box: {}", camera);
            throw new BoxNotFoundException();
        }
    }

    private boolean isLocksEnabled() {
        return config.getSettings().getLocksEnabled();
    }

    private Event createEventOnCameraTake(final UsbCamera camera) {
        return eventsFactory.createEvent(Events.CAMERA_ASSIGN, camera.getCamera());
    }

    private Event createEventOnCameraForceTake(final UsbCamera camera) {
        return eventsFactory.createEvent(Events.CAMERA_FORCE_ASSIGN, camera.getCamera(), buildComment(camera));
    }

    private EventParams buildComment(UsbCamera camera) {
        // The download percent is cast to int, truncating. For example, charge 80 and percent 57.9
        // give "Заряд:80, Выгрузка 57%". Needs non-null download info.
        return EventParams.builder().comment("Заряд:" + camera.getCharge() + ", Выгрузка " + (int) camera.getDownloadInfo().getPercent() + '%').build();
    }

    private Event createEventOnCameraUntake(final UsbCamera camera) {
        return eventsFactory.createEvent(Events.CAMERA_CANCEL_ASSIGN, camera.getCamera());
    }

    private Event createEventOnCameraTakeForTransferToTransportMode(final UsbCamera camera) {
        return eventsFactory.createEvent(Events.CAMERA_SELECTED_FOR_SWITCHING_TO_TRANSPORT_MODE, camera.getCamera());
    }

    /**
     * For example, insert at 10:00 and assign at 10:05 gives true; a missing time or assign at or
     * before insert gives false.
     */
    private static boolean isCameraCanBeEjected(Camera camera) {
        return camera != null
                && camera.getAssignTime() != null
                && camera.getInsertTime() != null
                && camera.getAssignTime().after(camera.getInsertTime());
    }

    private void makeCameraTakeEvent(UsbCamera camera, Boolean forced) {
        // `forced` is unboxed here, so it must not be null.
        if (forced) {
            createEventOnCameraForceTake(camera);
        } else {
            createEventOnCameraTake(camera);
        }
    }

    private Long getCameraId(User user) {
        return config.getSettings().getAttachCameraToUserMode() ? user.getCameraId() : null;
    }

}
