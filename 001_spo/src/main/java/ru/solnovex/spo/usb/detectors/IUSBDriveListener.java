/*
 * Callback type for receiving USB storage events; it can be written as a lambda.
 */
package ru.solnovex.spo.usb.detectors;

import ru.solnovex.spo.primitives.USBStorageEvent;

@FunctionalInterface
public interface IUSBDriveListener {
    void usbDriveEvent(USBStorageEvent event);
}
