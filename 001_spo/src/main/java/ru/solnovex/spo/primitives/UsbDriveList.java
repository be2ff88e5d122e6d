/*
 * Wraps a live, mutable list of inserted USB storage devices; callers change it through the
 * getter.
 */
package ru.solnovex.spo.primitives;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;
import ru.solnovex.spo.usb.detectors.main.USBStorageDevice;

@ToString
public class UsbDriveList {
    @Getter private final List<USBStorageDevice> inserted = new ArrayList<>();

}
