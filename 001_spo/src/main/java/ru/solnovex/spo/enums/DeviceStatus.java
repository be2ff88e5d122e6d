package ru.solnovex.spo.enums;

/**
 * Статус устройства.
 */
public enum DeviceStatus {
    /**
     * Устройство в сети.
     */
    ONLINE,
    /**
     * Ошибка лицензии устройства.
     */
    LICENSE_ERROR,
    /**
     * Отключено подключение к ДЦ.
     */
    DISABLE_DC_CONNECTION
}
