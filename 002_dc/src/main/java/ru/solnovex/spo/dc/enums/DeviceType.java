/*
 * Two device kinds that can be looked up from text.
 */
package ru.solnovex.spo.dc.enums;

import ru.solnovex.spo.dc.exceptions.DeviceTypeNotFoundException;

public enum DeviceType {
    terminal, dc;

    public static DeviceType findType(String name) {
        for (DeviceType value : values()) {
            // Compares ignoring case after trimming, so " DC " matches dc; a null name throws
            // NullPointerException from trim().
            if (value.name().equalsIgnoreCase(name.trim())) {
                return value;
            }
        }
        throw new DeviceTypeNotFoundException(name);
    }
}
