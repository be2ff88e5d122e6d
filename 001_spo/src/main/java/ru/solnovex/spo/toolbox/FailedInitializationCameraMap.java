/*
 * Process-wide static registry of USB cameras keyed by camera source; the ConcurrentHashMap lets
 * threads add, look up and remove entries without extra locking.
 */
package ru.solnovex.spo.toolbox;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;

public class FailedInitializationCameraMap {
    private static final Map<UsbCameraSource, UsbCamera> CAMERAS;

    static {
        CAMERAS = new ConcurrentHashMap<>();
    }

    public static void putIfAbsent(UsbCameraSource usbCameraSource, UsbCamera usbCamera) {
        // Keeps the first camera stored for a source, and later puts for that source are ignored
        // until remove is called.
        CAMERAS.putIfAbsent(usbCameraSource, usbCamera);
    }

    public static void remove(UsbCameraSource usbCameraSource) {
        CAMERAS.remove(usbCameraSource);
    }

    public static UsbCamera get(UsbCameraSource usbCameraSource){
        return CAMERAS.get(usbCameraSource);
    }

}
