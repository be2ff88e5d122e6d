/*
 * Checks a request to take a camera for switching it into transport mode; the Pair carries the
 * operator first and the camera id second. validate refuses during calibration and while any USB
 * camera is already switching to transport mode. It then requires the operator and the camera to
 * be found through their services. The first failed check throws, which stops the rest.
 */
package ru.solnovex.spo.web.api.v1.validation;

import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.exceptions.CameraNotFoundException;
import ru.solnovex.spo.exceptions.CameraTakeException;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.services.BoxBean;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.usb.UsbCameraWatcherHelperBean;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

@Service
@AllArgsConstructor
public class TakeCameraForTransferToTransportModeDataValidator implements RequestDataValidator<Pair<User, Long>> {

    private final BoxBean boxBean;
    private final StatusHolder statusHolder;
    private final UserControlService userControlService;
    private final CameraControlService cameraControlService;
    private final UsbCameraWatcherHelperBean usbCameraWatcherHelperBean;

    @Override
    public void validate(Pair<User, Long> pair) {

        // System-wide checks run before the per-request lookups, so calibration is reported ahead
        // of operator or camera errors.
        validateCalibrationState();
        validateRepeat();
        validateOperator(pair.getFirst());
        validateCamera(pair.getSecond());
    }

    private void validateRepeat() {

        // Scans every connected USB camera; any single one mid-switch blocks a second request.
        for (UsbCamera usbCamera: cameraControlService.getUsbCameras().values()) {
            if (usbCamera.isSwitchingToTransportMode()) {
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

    private User validateOperator(User u) throws CameraTakeException {
        // The operator is re-read by id rather than trusted from the passed User, so an operator
        // who no longer exists is rejected.
        User operator = userControlService.findById(u.getId());

        if (null == operator) {
            throw new CameraTakeException(ErrorCodes.USER_NOT_FOUND);
        }

        return operator;
    }

    private void validateBoxes() {
        // Throws when boxBean reports any box that is not closed.
        if(boxBean.hasUnclosedBoxes()) {
            throw new CameraTakeException(ErrorCodes.NOT_ALL_BOXES_IS_CLOSED);
        }
    }

    private void validateCamera(Long id) {
        // A camera id that the service cannot find raises CameraNotFoundException instead of a
        // CameraTakeException code.
        if (cameraControlService.findById(id) == null) {
            throw new CameraNotFoundException(id);
        }
    }

}
