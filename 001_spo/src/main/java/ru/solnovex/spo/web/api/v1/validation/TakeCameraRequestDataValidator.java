/*
 * Checks a request to issue a camera to a user. The Pair carries the acting operator first and a
 * DTO holding the user's code second. validate first applies system-wide gates: no calibration,
 * the watcher not failed, a valid license, and no ready camera already held by someone. It then
 * resolves the user by code and applies per-user rules: the operator exists, no camera is already
 * assigned, the role allows camera use, all boxes are closed, and in attach mode an attached
 * camera is set. Each check throws a CameraTakeException carrying an ErrorCodes value, and the
 * first failure stops the rest.
 */
package ru.solnovex.spo.web.api.v1.validation;

import java.util.List;

import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.RoleControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.exceptions.CameraTakeException;
import ru.solnovex.spo.exceptions.UserDisabledException;
import ru.solnovex.spo.exceptions.UserNotFoundException;
import ru.solnovex.spo.licensing.LocalLicenseBean;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.services.BoxBean;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.usb.UsbCameraWatcherHelperBean;
import ru.solnovex.spo.web.api.v1.dto.requests.TakeCameraRequestDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

@Service
@AllArgsConstructor
public class TakeCameraRequestDataValidator implements RequestDataValidator<Pair<User, TakeCameraRequestDto>> {

    /**
     * Action name that the user's role must list among its action names to be issued a camera.
     */
    private final String CAMERA_USER_ACTION = "camera_use";

    private final Config config;
    private final BoxBean boxBean;
    private final StatusHolder statusHolder;
    private final LocalLicenseBean localLicenseBean;
    private final RoleControlService roleControlService;
    private final UserControlService userControlService;
    private final CameraControlService cameraControlService;
    private final UsbCameraWatcherHelperBean usbCameraWatcherHelperBean;

    @Override
    public void validate(Pair<User, TakeCameraRequestDto> pair) {

        validateCalibrationState();
        validateState();
        validateLicense();
        validateRepeat();
        // The user resolved here feeds the remaining checks, so this call must come before them.
        User user = validateUser(pair.getSecond().getCode());
        validateOperator(pair.getFirst());
        validateUserCamera(user);
        validateUserPermissions(user);
        validateBoxes();
        validateAttachedCameraToUser(user);
    }

    private void validateRepeat() {

        for (UsbCamera usbCamera: cameraControlService.getUsbCameras().values()) {
            // Throws if any camera is ready and already carries a user id; an unassigned ready
            // camera does not block.
            if (cameraControlService.isCameraReady(usbCamera) && usbCamera.getCamera().getUserId() != null) {
                throw new CameraTakeException(ErrorCodes.ANOTHER_CAMERA_IS_READY);
            }
        }
    }

    private void validateCalibrationState() throws CameraTakeException {
        if (statusHolder.getSystemStatus() == SystemStatus.CALIBRATION) {
            throw new CameraTakeException(ErrorCodes.CALIBRATION_IN_PROGRESS);
        }
    }

    private void validateState() throws CameraTakeException {
        if (usbCameraWatcherHelperBean.isFailedState()) {
            throw new CameraTakeException(ErrorCodes.NOT_ALLOWED);
        }
    }

    private void validateLicense() throws CameraTakeException {
        if (!localLicenseBean.isLicenseValid()) {
            throw new CameraTakeException(ErrorCodes.NO_LICENSE);
        }
    }

    /**
     * Maps the service's not-found and disabled exceptions to USER_NOT_FOUND and
     * CAMERA_USER_DISABLED codes; any other exception passes through unchanged.
     */
    private User validateUser(String userCode) throws CameraTakeException {
        try {
            return userControlService.findNotDeletedUserByCode(userCode);
        } catch (UserNotFoundException ex) {
            throw new CameraTakeException(ErrorCodes.USER_NOT_FOUND);
        } catch (UserDisabledException ex) {
            throw new CameraTakeException(ErrorCodes.CAMERA_USER_DISABLED);
        }
    }

    private User validateOperator(User u) throws CameraTakeException {
        // The passed operator is looked up again by id, and an unknown id yields USER_NOT_FOUND.
        User operator = userControlService.findById(u.getId());

        if (null == operator) {
            throw new CameraTakeException(ErrorCodes.USER_NOT_FOUND);
        }

        return operator;
    }

    private void validateUserCamera(User user) throws CameraTakeException {
        // cameras in storage mode and the user's attached camera do not block taking a new one
        List<Camera> cameras = cameraControlService.findByUserId(user.getId());

        for (Camera userCamera: cameras) {
            UsbCamera usbCamera = cameraControlService.findUsbCamera(userCamera.getId());

            // A camera record with no matching USB camera counts as still in use, just like a
            // connected camera outside storage mode.
            if (usbCamera == null || !usbCamera.isStorageMode()) {

                // Such a camera throws unless attach mode is on and the user's attached camera id
                // is found among the USB cameras. For example, with attach mode off, one assigned
                // camera outside storage mode gives CAMERA_ALREADY_ASSIGNED_FOR_USER.
                if (!config.getSettings().getAttachCameraToUserMode() || user.getCameraId() == null ||
                        cameraControlService.findUsbCamera(user.getCameraId()) == null) {

                    throw new CameraTakeException(ErrorCodes.CAMERA_ALREADY_ASSIGNED_FOR_USER);
                }
            }
        }
    }

    private void validateAttachedCameraToUser(User user) {
        // Runs last in validate, so in attach mode a user without an attached camera gets the
        // generic CAMERA_TAKE_ERROR only after every more specific check has passed.
        if (config.getSettings().getAttachCameraToUserMode() && user.getCameraId() == null) {
            throw new CameraTakeException(ErrorCodes.CAMERA_TAKE_ERROR);
        }
    }

    private void validateUserPermissions(User user) throws CameraTakeException {
        // Reads the user's role by roleId and requires its action names to contain
        // CAMERA_USER_ACTION; otherwise NO_PERMISSION is thrown.
        if (!roleControlService.findById(user.getRoleId()).getActionNames().contains(CAMERA_USER_ACTION)) {

            throw new CameraTakeException(ErrorCodes.NO_PERMISSION);
        }
    }

    private void validateBoxes() {
        // Throws NOT_ALL_BOXES_IS_CLOSED when boxBean reports any box still open.
        if(boxBean.hasUnclosedBoxes()) {
            throw new CameraTakeException(ErrorCodes.NOT_ALL_BOXES_IS_CLOSED);
        }
    }

    private void isAnyCameraAssignedToUser(String userCode) {
        // Looks the user up by code, then throws CAMERA_ALREADY_ASSIGNED_FOR_USER if a valid USB
        // camera is bound to them. The exception is attach mode with the user's attached camera
        // present among the USB cameras.
        User user = userControlService.findUserByCode(userCode);

        if (cameraControlService.findValidUsbCameraByUserId(user.getId()) != null) {

            if (!config.getSettings().getAttachCameraToUserMode() || cameraControlService.findUsbCamera(user.getCameraId()) == null) {
                throw new CameraTakeException(ErrorCodes.CAMERA_ALREADY_ASSIGNED_FOR_USER);
            }
        }
    }
}
