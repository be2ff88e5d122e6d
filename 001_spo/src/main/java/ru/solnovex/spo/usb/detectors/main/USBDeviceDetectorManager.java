/*
 * Lists removable drives through the usbdrivedetector library and, on each refresh, reports the
 * drives that appeared since the previous refresh.
 */
package ru.solnovex.spo.usb.detectors.main;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.solnovex.spo.primitives.UsbDriveList;

/**
 * Список USB-накопителей через библиотеку net.samuelcampos:usbdrivedetector
 * (Linux: df -l + udevadm). refresh() отдаёт накопители, которых не было при прошлом refresh().
 */
public class USBDeviceDetectorManager {

    /**
     * Static, so every instance shares one library detector.
     */
    private static final net.samuelcampos.usbdrivedetector.USBDeviceDetectorManager DETECTOR =
            new net.samuelcampos.usbdrivedetector.USBDeviceDetectorManager();

    /**
     * Drives seen at the last refresh, compared on all four USBStorageDevice fields, so a changed
     * label or mount point counts as new.
     */
    private final Set<USBStorageDevice> known = new HashSet<>();

    public List<USBStorageDevice> getRemovableDevices() {
        return DETECTOR.getRemovableDevices().stream()
                .map(d -> new USBStorageDevice(d.getRootDirectory(), d.getDeviceName(), d.getDevice(), d.getUuid()))
                .collect(Collectors.toList());
    }

    public List<USBStorageDevice> getActualList() {
        return getRemovableDevices();
    }

    public synchronized UsbDriveList refresh() {
        List<USBStorageDevice> actual = getRemovableDevices();
        UsbDriveList result = new UsbDriveList();
        // The first call reports every present drive; removed drives leave known but are never
        // reported.
        actual.stream().filter(d -> !known.contains(d)).forEach(result.getInserted()::add);
        known.clear();
        known.addAll(actual);
        return result;
    }
}
