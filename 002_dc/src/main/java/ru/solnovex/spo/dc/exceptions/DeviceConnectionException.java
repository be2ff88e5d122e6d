/*
 * Unchecked exception whose message is a fixed prefix followed either by a device number or by the
 * device's name and MAC address.
 */
package ru.solnovex.spo.dc.exceptions;

import java.util.StringJoiner;

import ru.solnovex.spo.dc.crm.model.Device;

public class DeviceConnectionException extends RuntimeException {

    private static final String MESSAGE = "Устройство не на связи/не подключено: ";

    public DeviceConnectionException(Long deviceNumber) {
        super(MESSAGE + deviceNumber);
    }

    /**
     * StringJoiner puts one space between parts, so the prefix's own trailing space yields two
     * spaces before the name. A null name or MAC is written as "null".
     */
    public DeviceConnectionException(Device device) {
        super(new StringJoiner(" ")
                .add(MESSAGE)
                .add(device.getName())
                .add("мак адрес устройства")
                .add(device.getMac()).toString());
    }
}
