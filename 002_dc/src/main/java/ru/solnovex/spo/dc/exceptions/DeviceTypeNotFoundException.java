/*
 * Unchecked exception whose message is a fixed prefix followed by the device type string.
 */
package ru.solnovex.spo.dc.exceptions;

public class DeviceTypeNotFoundException extends RuntimeException {

    private static final String MESSAGE = "Тип устройства не найден: ";

    public DeviceTypeNotFoundException(String type) {
        super(MESSAGE + type);
    }
}
