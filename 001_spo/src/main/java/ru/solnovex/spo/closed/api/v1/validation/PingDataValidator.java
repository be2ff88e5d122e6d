/*
 * Validates a ping target, checking the IP first and then the port; the first bad value throws its
 * own validation exception.
 */
package ru.solnovex.spo.closed.api.v1.validation;

import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.exceptions.IpValidationException;
import ru.solnovex.spo.exceptions.PortValidationException;

@Component
public class PingDataValidator {
    /**
     * Each of the four dot-separated parts must be 0 to 255; up to three digits with leading zeros
     * are allowed, so 007 passes and 256 does not.
     */
    private static final Pattern PATTERN_IP = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
    private static final int MAX_PORT = 65535;

    public void validate(String ip, String port) {
        validateIp(ip);
        validatePort(port);
    }

    public void validateIp(String ip) {
        if (ip == null || !PATTERN_IP.matcher(ip).matches()) {
            throw new IpValidationException(ip);
        }
    }

    public void validatePort(String port) {
        int value;
        try {
            // A null or non-numeric port throws NumberFormatException here, which is rethrown as
            // PortValidationException.
            value = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            throw new PortValidationException(port);
        }
        if (value < 1 || value > MAX_PORT) {
            throw new PortValidationException(port);
        }
    }
}
