package ru.solnovex.spo.enums;

/**
 * Ошибки драйвера.
 */
public enum DriveError {
    /**
     * Нет ошибки.
     */
    ERR_NONE,
    /**
     * Время ожидания вышло.
     */
    ERR_TIMEOUT,
    /**
     * Ошибка уровня USB.
     */
    ERR_USB_LAYER
}
