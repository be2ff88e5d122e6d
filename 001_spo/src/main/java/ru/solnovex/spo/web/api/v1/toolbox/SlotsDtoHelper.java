/*
 * Builds the slot list for the web API. It produces one SlotDto per slot, sorted by slot number,
 * and each one combines three things: the inserted camera's details, an unauthorized-eject alert,
 * and a display state. The state comes from a fixed chain of checks over the system status, the
 * slot flags, the USB camera found for the slot and the slot's last recorded event. Every call
 * reads fresh data from the control services. Building a camera DTO can also mark the stored
 * camera with a charging time error through the camera service.
 */
package ru.solnovex.spo.web.api.v1.toolbox;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.model.UnauthorizedEject;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.crm.service.UnauthorizedEjectControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.enums.SlotState;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.primitives.DownloadInfo;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.services.BoxBean;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.web.api.v1.dto.AlertDto;
import ru.solnovex.spo.web.api.v1.dto.CameraDto;
import ru.solnovex.spo.web.api.v1.dto.SlotDto;
import ru.solnovex.spo.web.api.v1.ui.text.UserNameCreator;

@Service
@AllArgsConstructor
public class SlotsDtoHelper {
    private final Config config;
    private final BoxBean boxBean;
    private final StatusHolder statusHolder;
    private final UserNameCreator userNameCreator;
    private final SlotControlService slotControlService;
    private final UserControlService userControlService;
    private final EventControlService eventControlService;
    private final CameraControlService cameraControlService;
    private final UnauthorizedEjectControlService unauthorizedEjectControlService;

    public List<SlotDto> makeSlotDtoList() {
        // Sorting by slot number gives the API a stable ascending order, whatever order the slots
        // map iterates in.
        return slotControlService.getSlots().values()
                .stream()
                .sorted((o1, o2) -> Long.compare(o1.getSlotNumber(), o2.getSlotNumber()))
                .map(this::makeSlotDto)
                .collect(Collectors.toList());
    }

    private SlotDto makeSlotDto(Slot slot) {
        return new SlotDto()
                .setNumber(slot.getSlotNumber())
                .setCamera(makeSlotCameraDto(slot))
                .setAlert(makeAlertDto(slot))
                .setSlotState(makeSlotState(slot));
    }

    /**
     * The checks run in priority order and the first match wins, so moving a check changes which
     * state a slot reports when several conditions hold at once.
     */
    private SlotState makeSlotState(Slot slot) {
        UsbCamera usbCamera = cameraControlService.findUsbCamera(slot.getUsbCameraSource());
        // Calibration reports every slot as EMPTY, even disabled or initializing ones.
        if (statusHolder.getSystemStatus() == SystemStatus.CALIBRATION) {
            return SlotState.EMPTY;
        }
        if (slot.isDisabled()) {
            return SlotState.DISABLED;
        }

        if (slot.isInitializing()) {
            return SlotState.INITIALIZATION;
        }

        if (slot.isUnregisteredCameraInitializationError()) {
            return SlotState.UNREGISTERED;
        }
        // With no USB camera, a slot reports UNAUTHORIZED_EJECT only if an eject record exists for
        // it and eject control is enabled in settings; otherwise it is EMPTY.
        if (usbCamera == null) {
            if (unauthorizedEjectControlService.findBySlotNumber(slot.getSlotNumber()) != null && config.getSettings().getUnauthorizedEjectControlEnabled()) {
                return SlotState.UNAUTHORIZED_EJECT;
            }
            return SlotState.EMPTY;
        }
        Camera camera = usbCamera.getCamera();
        // A healthy camera (stored record present, error 0) that meets neither readiness rule
        // below does not return here; it falls through to the last-event check.
        if (camera != null && usbCamera.getError() == 0) {
            if (usbCamera.isSwitchingToTransportMode()) {
                return SlotState.READY_TO_SWITCHING_TO_TRANSPORT_MODE;
            }
            // READY needs both readiness checks; when attach-to-user mode is on, a camera not yet
            // attached to a user shows NOT_ATTACHED instead.
            if (cameraControlService.isCameraReady(usbCamera) && cameraControlService.isCameraReadyForAssign(usbCamera)) {
                if (!camera.isAttachedToUser() && config.getSettings().getAttachCameraToUserMode()) {
                    return SlotState.NOT_ATTACHED;
                }
                return SlotState.READY;
            }
            // A ready camera that fails the assign check but already has a user id is reported as
            // READY_TO_ASSIGN.
            if (cameraControlService.isCameraReady(usbCamera) && camera.getUserId() != null) {
                return SlotState.READY_TO_ASSIGN;
            }
        } else {
            // A failing camera that still reports a UID is treated as unregistered; without a UID
            // the USB link itself is treated as failed.
            if (usbCamera.getUid() != null) {
                return SlotState.UNREGISTERED;
            }
            return SlotState.USB_FAILED;
        }
        Event event = eventControlService.findLastForSlot(slot.getSlotNumber());
        // When the slot has no event, or its event has no code, code 9 is used so the switch
        // always gets a value.
        int errorCode = event != null && event.getCode() != null ? event.getCode() : 9;
        // Events.getByCode returning null makes requireNonNull throw NullPointerException; codes
        // not listed in the switch fall through to the mode checks below.
        switch (Objects.requireNonNull(Events.getByCode(errorCode))) {
            case ERR_USB_FAIL:
                return SlotState.USB_FAILED;
            case ERR_USB_TIMEOUT:
                return SlotState.INITIALIZATION_FAILED;
            case ERR_STORAGE_SWITCH_FAIL:
                return SlotState.STORAGE_FAILED;
            case ERR_STORAGE_SWITCH_TIMEOUT:
                return SlotState.TIMEOUT_STORAGE_FAILED;
            case ERR_COPY_FAIL:
            case ERR_DELETE_FAIL:
                // Copy and delete failures only show as COPY_FILE_FAILED once the download has
                // completed with at least one failed file; otherwise the slot falls through to the
                // mode checks.
                if (usbCamera.getDownloadInfo() != null
                        && !usbCamera.getDownloadInfo().getFailedFiles().isEmpty()
                        && usbCamera.getDownloadInfo().isCompleted()
                ) {
                    return SlotState.COPY_FILE_FAILED;
                }
                break;
            case ERR_FORMAT_FAIL:
                return SlotState.FORMAT_STORAGE_FAILED;
        }

        // These checks are reached only when no event code produced a state.
        if (usbCamera.isSwitchingToStorageMode()) {
            return SlotState.SWITCH_TO_STORAGE;
        }
        if (usbCamera.isStorageMode()) {
            return SlotState.STORAGE;
        }
        // A UID recorded for the slot with none of the earlier states matching means the camera is
        // still coming up.
        if (null != slot.getInsertedCameraUid()) {
            return SlotState.CAMERA_INITIALIZATION;
        }
        return SlotState.EMPTY;
    }

    /**
     * Returns an empty AlertDto unless an unauthorized eject is pending for the slot.
     */
    private AlertDto makeAlertDto(Slot slot) {
        UsbCamera usbCamera = cameraControlService.findUsbCamera(slot.getUsbCameraSource());

        UnauthorizedEject eject = unauthorizedEjectControlService.findBySlotNumber(slot.getSlotNumber());
        // The alert shows only while an eject record exists, eject control is enabled, and the
        // slot either has no USB camera or its camera is in storage mode.
        if (null != eject && ((null != usbCamera && usbCamera.isStorageMode()) || null == usbCamera) && config.getSettings().getUnauthorizedEjectControlEnabled()) {
            Camera camera = cameraControlService.findById(eject.getCameraId());
            // If the ejected camera has no eject time, the current time is reported instead.
            return new AlertDto()
                    .setCameraId(camera.getId())
                    .setBoxId(slot.getBoxNumber())
                    .setEjectedAt(camera.getEjectTime() == null ? new Date().getTime() : camera.getEjectTime().getTime());
        }
        return new AlertDto();
    }

    /**
     * Returns an empty CameraDto when the slot has no inserted UID or no USB camera is found for
     * its source.
     */
    private CameraDto makeSlotCameraDto(Slot slot) {
        if (null == slot.getInsertedCameraUid()) {
            return new CameraDto();
        }
        UsbCamera camera = cameraControlService.findUsbCamera(slot.getUsbCameraSource());
        if (null == camera) {
            return new CameraDto();
        }
        return makeCameraDto(camera);
    }

    /**
     * Only UID, insert time and box number are filled when no stored camera record is linked; the
     * rest needs that record.
     */
    private CameraDto makeCameraDto(UsbCamera camera) {
        long insertedAt = camera.getInsertedAt().getTime();
        CameraDto cameraDto = new CameraDto()
                .setUid(camera.getUid())
                .setInsertedAt(insertedAt)
                .setBoxNumber(getBoxNumber(camera));
        Camera dbc = camera.getCamera();
        if (dbc == null) {
            return cameraDto;
        }
        User user = findCameraUser(dbc);
        DownloadInfo downloadInfo = camera.getDownloadInfo();
        // The storage path is exposed only while the camera is in storage mode.
        if (camera.isStorageMode()) {
            cameraDto.setStoragePath(camera.getStoragePath());
        }
        return cameraDto
                .setId(dbc.getId())
                .setAssignedAt(makeAssignedAt(dbc))
                .setDownloadPercent(makeDownloadInfo(downloadInfo))
                .setDownloadInProgress(makeDownloadInProgress(downloadInfo))
                .setFakeCharge(cameraControlService.getFakeChargePercent(camera))
                .setFullUserName(makeUsername(user))
                .setChargingTimeError(isChargingTimeError(insertedAt, dbc));
    }

    /**
     * When the camera has been inserted longer than the configured maximum charge time, it is
     * flagged once through the service; the flag is then read back from dbc.
     */
    private Boolean isChargingTimeError(long insertedAt, Camera dbc) {
        if (System.currentTimeMillis() - insertedAt > config.getMaxCameraChargeTime() && !dbc.isChargingTimeError()) {
            cameraControlService.setChargingTimeError(dbc);
        }
        return dbc.isChargingTimeError();
    }

    private Long makeDownloadInfo(DownloadInfo downloadInfo) {
        // The percent is floored, so 57.9 becomes 57; null download info gives null.
        return null == downloadInfo ? null : (long) Math.floor(downloadInfo.getPercent());
    }

    private long getBoxNumber(UsbCamera camera) {
        return boxBean.findCameraBox(camera.getUsbSource()).getBoxNumber();
    }

    private User findCameraUser(Camera dbc) {
        // A camera with no user id gives a null user, and the user name then becomes null.
        if (dbc.getUserId() != null) {
            return userControlService.findById(dbc.getUserId());
        }
        return null;
    }

    private boolean makeDownloadInProgress(DownloadInfo downloadInfo) {
        return null != downloadInfo && downloadInfo.isInProgress();
    }

    private Long makeAssignedAt(Camera dbc) {
        return dbc.getAssignTime() == null ? null : dbc.getAssignTime().getTime();
    }

    private String makeUsername(User user) {
        return user == null ? null : userNameCreator.makeFullUserName(user);
    }
}
