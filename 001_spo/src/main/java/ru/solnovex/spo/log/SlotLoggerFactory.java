/*
 * Hands out one SLF4J logger per slot id, cached in a shared concurrent map so repeated lookups
 * for an id return the same instance. The camera, camera-source and slot overloads reduce their
 * argument to an id and pass it to the Long overload. A null argument falls back to this class's
 * own logger.
 */
package ru.solnovex.spo.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;

public class SlotLoggerFactory {
    private static final Map<Long, Logger> map = new ConcurrentHashMap<>();

    private static Logger getDefault() {
        return LoggerFactory.getLogger(SlotLoggerFactory.class.getName());
    }

    public static Logger get(UsbCamera usbCamera) {
        if (null == usbCamera || null == usbCamera.getUsbSource()) {
            return getDefault();
        }
        // A camera is logged under its source's id, so it shares a logger with that source.
        return get(Long.valueOf(usbCamera.getUsbSource().getId()));
    }

    public static Logger get(UsbCameraSource usbCameraSource) {
        if (null == usbCameraSource) {
            return getDefault();
        }
        return get(Long.valueOf(usbCameraSource.getId()));
    }

    public static Logger get(Slot slot) {
        if (null == slot) {
            return getDefault();
        }
        return get(slot.getSlotNumber());
    }

    public static Logger get(Long slotId) {
        map.putIfAbsent(slotId, LoggerFactory.getLogger("ru.solnovex.copcam.slot." + slotId));
        return map.get(slotId);
    }
}
