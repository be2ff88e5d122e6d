package ru.solnovex.spo.enums;

/**
 * Статусы слота устройства.
 */
public enum SlotState {
    /**
     * Слот отключен.
     */
    DISABLED,
    /**
     * Пустое(флэшка или камера не подключена).
     */
    EMPTY,
    /**
     * Несанкционированное извлечение.
     */
    UNAUTHORIZED_EJECT,
    /**
     * Флэшка подключена к системе, и идет процесс инициализации.
     */
    INITIALIZATION,
    /**
     * Инициализация камеры.
     */
    CAMERA_INITIALIZATION,
    /**
     * Переход в режим STORAGE.
     */
    SWITCH_TO_STORAGE,
    /**
     * Режим STORAGE.
     */
    STORAGE,
    /**
     * Не привязано.
     */
    NOT_ATTACHED,
    /**
     * Готово.
     */
    READY,
    /**
     * Готово к назначению.
     */
    READY_TO_ASSIGN,
    /**
     * Не зарегистрировано.
     */
    UNREGISTERED,
    /**
     * Сбой USB.
     */
    USB_FAILED,
    /**
     * Ошибка инициализации. Флэшка подключена, но не удалось успешно завершить процесс инициализации.
     */
    INITIALIZATION_FAILED,
    /**
     * Ошибка переключения в STORAGE.
     */
    STORAGE_FAILED,
    /**
     * Ошибка переключения в STORAGE по таймауту.
     */
    TIMEOUT_STORAGE_FAILED,
    /**
     * Не удалось скопировать файл.
     */
    COPY_FILE_FAILED,
    /**
     * Ошибка форматирования хранилища.
     */
    FORMAT_STORAGE_FAILED,
    /**
     * Готово к переключению в транспортный режим.
     */
    READY_TO_SWITCHING_TO_TRANSPORT_MODE
}
