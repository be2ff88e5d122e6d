/*
 * Process-wide registry of USB cameras keyed by source, backed by a static ConcurrentHashMap so
 * that concurrent threads can register, look up and remove entries; null keys and values are
 * rejected.
 */
package ru.solnovex.spo.toolbox;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;

public class UninitializedUsbCameraMap {
    private static final Map<UsbCameraSource, UsbCamera> CAMERAS = new ConcurrentHashMap<>();

    /**
     * Returns the camera already registered for the source, or null when this call stored the
     * given one.
     */
    public static UsbCamera putIfAbsent(UsbCameraSource usbCameraSource, UsbCamera usbCamera) {
        return CAMERAS.putIfAbsent(usbCameraSource, usbCamera);
    }

    public static void remove(UsbCameraSource usbCameraSource) {
        CAMERAS.remove(usbCameraSource);
    }

    public static UsbCamera get(UsbCameraSource usbCameraSource) {
        return CAMERAS.get(usbCameraSource);
    }

    public static boolean containsKey(UsbCameraSource usbCameraSource) {
        return CAMERAS.containsKey(usbCameraSource);
    }
}
