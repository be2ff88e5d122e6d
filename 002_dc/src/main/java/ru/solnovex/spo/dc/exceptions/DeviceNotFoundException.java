/*
 * Unchecked exception whose message is a fixed prefix followed by the lookup key, either a device
 * number or a device name.
 */
package ru.solnovex.spo.dc.exceptions;

public class DeviceNotFoundException extends RuntimeException {

    private static final String MESSAGE = "Устройство не найдено: ";

    public DeviceNotFoundException(Long deviceNumber) {
        super(MESSAGE + deviceNumber);
    }

    public DeviceNotFoundException(String deviceName) {
        super(MESSAGE + deviceName);
    }
}
