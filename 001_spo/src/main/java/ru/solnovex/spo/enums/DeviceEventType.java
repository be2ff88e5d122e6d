package ru.solnovex.spo.enums;

/**
 * Типы событий устройств.
 */
public enum DeviceEventType {
    /**
     * Устройство убрано.
     */
    REMOVED,
    /**
     * Устройство подключено.
     */
    CONNECTED
}
