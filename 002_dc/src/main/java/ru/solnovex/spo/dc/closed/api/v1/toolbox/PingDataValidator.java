/*
 * Checks ping parameters and throws unchecked exceptions: EmptyDataException for blank input,
 * IpValidationException for a malformed address, PortValidationException for a non-numeric or
 * out-of-range port.
 */
package ru.solnovex.spo.dc.closed.api.v1.toolbox;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.constants.Constants;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;
import ru.solnovex.spo.dc.exceptions.IpValidationException;
import ru.solnovex.spo.dc.exceptions.PortValidationException;

@Component
public class PingDataValidator {

    public void validateIp(String ip) {
        if (ip == null || ip.isBlank()) {
            throw new EmptyDataException();
        }
        if (!Constants.PATTERN_IP.matcher(ip).matches()) {
            throw new IpValidationException(ip);
        }
    }

    public void validatePort(String port) {
        if (port == null || port.isBlank()) {
            throw new EmptyDataException();
        }
        int value;
        try {
            // The port is trimmed before parsing, but the IP above is matched exactly as given.
            value = Integer.parseInt(port.trim());
        } catch (NumberFormatException ex) {
            throw new PortValidationException(port);
        }
        // Both bounds are exclusive, so Constants.MIN_PORT and Constants.MAX_PORT are themselves
        // refused.
        if (value <= Constants.MIN_PORT || value >= Constants.MAX_PORT) {
            throw new PortValidationException(port);
        }
    }
}
