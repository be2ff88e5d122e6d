/*
 * Immutable pairing of a USB storage device with the DeviceEventType that happened to it, with
 * Lombok getters and toString; neither constructor argument is checked for null.
 */
package ru.solnovex.spo.primitives;

import lombok.Getter;
import lombok.ToString;
import ru.solnovex.spo.enums.DeviceEventType;
import ru.solnovex.spo.usb.detectors.main.USBStorageDevice;

@Getter
@ToString
public class USBStorageEvent {
    private final USBStorageDevice storageDevice;
    private final DeviceEventType eventType;

    public USBStorageEvent(final USBStorageDevice storageDevice, final DeviceEventType eventType) {
        this.storageDevice = storageDevice;
        this.eventType = eventType;
    }
}
