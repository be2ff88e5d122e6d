/*
 * Permits returning a camera only while the USB camera watcher is not in its failed state;
 * otherwise a CameraTakeException with NOT_ALLOWED is thrown.
 */
package ru.solnovex.spo.web.api.v1.validation;

import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.exceptions.CameraTakeException;
import ru.solnovex.spo.usb.UsbCameraWatcherHelperBean;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

@Service
@AllArgsConstructor
public class ReturnCameraRequestDataValidator implements RequestDataValidator<Object> {

    private final UsbCameraWatcherHelperBean usbCameraWatcherHelperBean;

    @Override
    public void validate(Object t) {
        validateState();
    }

    private void validateState() throws CameraTakeException {
        if (usbCameraWatcherHelperBean.isFailedState()) {
            throw new CameraTakeException(ErrorCodes.NOT_ALLOWED);
        }
    }

}
