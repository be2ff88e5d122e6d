/*
 * Catalogs every event the system can record. Each constant pairs a numeric code with an EventType
 * subject area, an EventTag category and a Russian message template. The templates' brace
 * placeholders ({user}, {file}, {device}, {comment}, {secondComment}) are left unfilled here. The
 * static lookups scan values() linearly and match on the code field, not on ordinal(), so the
 * first constant with a given code wins. Callers must handle two miss conventions: the description
 * lookup returns an empty string, while the name and tag lookups return null.
 */
package ru.solnovex.spo.dc.events;

public enum Events {
    /**
     * Codes run 1 to 32 in declaration order with no gaps or repeats; a repeated code would make
     * the later constant unreachable through the by-code lookups.
     */
    UNKNOWN                             (1,  EventType.UNKNOWN,     EventTag.SYS,     "Неизвестное событие"),
    /**
     * {comment} carries the free-space figure, which the template follows with the gigabyte unit.
     */
    STORAGE_ALERT                       (2,  EventType.STORAGE,     EventTag.SYS,     "Хранилище заполнено, свободно: {comment}ГБ"),
    STORAGE_CLEARED                     (3,  EventType.STORAGE,     EventTag.SYS,     "Хранилище освобождено, свободно: {comment}ГБ"),
    SYSTEM_STARTED                      (4,  EventType.SYSTEM,      EventTag.SYS,     "Запуск системы"),
    FILE_DELETED_BY_SYSTEM              (5,  EventType.FILE,        EventTag.SYS,     "Файл удален во время автоматической очистки: {file}"),
    FILE_DELETED_BY_USER                (6,  EventType.FILE,        EventTag.SYS,     "Пользователь {user} удалил файл: {file}"),
    USER_LOGIN                          (7,  EventType.USER,        EventTag.SYS,     "Пользователь авторизован: {user} ({comment})"),
    USER_LOGOUT                         (8,  EventType.USER,        EventTag.SYS,     "Пользователь {user} ({comment}) вышел из системы"),
    SCHEDULED_CLEANUP_STARTED           (9,  EventType.SYSTEM,      EventTag.SYS,     "Автоматическая очистка по расписанию запущена"),
    SCHEDULED_CLEANUP_FINISHED          (10, EventType.SYSTEM,      EventTag.SYS,     "Автоматическая очистка по расписанию завершена, освобождено: {comment} ГБ"),
    SETTINGS_CHANGE                     (11,  EventType.USER,        EventTag.SYS,     "Настройки изменены пользователем {user}"),
    /**
     * Here {comment} holds the file and {secondComment} the source device, rather than the {file}
     * and {device} placeholders.
     */
    FILE_DOWNLOADED                     (12, EventType.FILE,        EventTag.SYS,     "Файл {comment} загружен с устройства {secondComment}"),
    NEW_DEVICE_CONNECTED                (13, EventType.DEVICE,      EventTag.DEV,     "Подключено новое устройство {device}"),
    DEVICE_CONNECTED_WITH_NEW_NAME      (14, EventType.DEVICE,      EventTag.DEV,     "Подключено устройство с новым именем {device}"),
    DEVICE_CONNECTED_WITH_NEW_MAC       (15, EventType.DEVICE,      EventTag.DEV,     "Подключено устройство с новым mac-адресом {device}"),
    DEVICE_DELETED                      (16, EventType.DEVICE,      EventTag.DEV,     "Удалено устройство {device}"),
    DEVICE_DISCONNECTED                 (17, EventType.DEVICE,      EventTag.DEV,     "Потеряна связь с устройством {device}"),
    DEVICE_DISCONNECTED_BY_MAC          (18, EventType.DEVICE,      EventTag.DEV,     "Запрещено подключение из-за неверного mac-адреса устройства {device}"),
    DEVICE_DISCONNECTED_BY_NAME         (19, EventType.DEVICE,      EventTag.DEV,     "Запрещено подключение из-за неверного имени устройства {device}, устройство с таким именем уже подключено"),
    DEVICE_BLOCKED_BY_LICENSE           (20, EventType.DEVICE,      EventTag.DEV,     "Заблокирована работа с устройством из-за лицензии {device}"),
    LICENSE_CHECKED                     (21, EventType.LICENSE,     EventTag.SYS,     "Лицензия проверена {comment}, статус {secondComment}"),
    USER_CREATED                        (22, EventType.USER,        EventTag.SYS,     "Пользователь {user} создал пользователя {comment}"),
    USER_UPDATED                        (23, EventType.USER,        EventTag.SYS,     "Пользователь {user} изменил информацию пользователя {comment}"),
    USER_DELETED                        (24, EventType.USER,        EventTag.SYS,     "Пользователь {user} удалил пользователя {comment}"),
    /**
     * Remote entries put the acting user in {secondComment} and the affected device or user in
     * {comment}, unlike local entries that use {user}.
     */
    REMOTE_USER_LOGIN                   (25, EventType.USER,        EventTag.REMOTE,  "Пользователь {secondComment} удалённо подключился с устройства {comment}"),
    REMOTE_USER_LOGOUT                  (26, EventType.USER,        EventTag.REMOTE,  "Пользователь {secondComment} удалённо отключился с устройства {comment}"),
    REMOTE_USER_CREATED                 (27, EventType.USER,        EventTag.REMOTE,  "Пользователь {secondComment}  создал пользователя {comment}"),
    REMOTE_USER_UPDATED                 (28, EventType.USER,        EventTag.REMOTE,  "Пользователь {secondComment} изменил пользователя {comment}"),
    REMOTE_USER_DELETED                 (29, EventType.USER,        EventTag.REMOTE,  "Пользователь {secondComment} удалил {comment}"),
    REMOTE_SETTINGS_CHANGED             (30, EventType.USER,        EventTag.REMOTE,  "Настройки изменены пользователем {secondComment}"),
    DEVICE_CONNECTED_AFTER_DELETION     (31, EventType.DEVICE,      EventTag.DEV,     "Подключено удаленное ранее устройство {device}"),
    /**
     * Type and tag vary independently: this entry has the USER type with the SYS tag, while every
     * DEVICE-type entry carries the DEV tag.
     */
    DEVICE_TREE_ACCESS_CHANGED          (32, EventType.USER,        EventTag.SYS,     "Пользователь {user} изменил доступ к видеоархиву у пользователя {comment}")
    ;


    /**
     * code is the key for the static lookups and differs from ordinal(): SYSTEM_STARTED has
     * ordinal 3 but code 4.
     */
    private final int code;
    private final EventType type;
    private final EventTag tag;
    private final String description;

    /**
     * Returns the raw template, so code 5 yields the string still containing {file}; an unmatched
     * code such as 99 yields an empty string rather than UNKNOWN's description.
     */
    public static String getDescriptionByCode(int code){
        for(Events events: Events.values()){
            if (events.getCode() == code){
                return events.getDescription();
            }
        }
        return "";
    }

    /**
     * Unlike getDescriptionByCode, a miss returns null, so callers must check before using the
     * result.
     */
    public static String getNameByCode(int code){
        for(Events events: Events.values()){
            if (events.getCode() == code){
                return events.name();
            }
        }
        return null;
    }

    /**
     * Returns the tag's label, not its enum name: code 25 resolves to REMOTE and yields that tag's
     * description; a miss returns null.
     */
    public static String getTagByCode(int code){
        for(Events events: Events.values()){
            if (events.getCode() == code){
                return events.getTag().getDescription();
            }
        }
        return null;
    }

    Events(final int code, final EventType type, final EventTag tag, final String description) {
        this.code = code;
        this.type = type;
        this.tag = tag;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public EventType getType() {
        return type;
    }

    public EventTag getTag() {
        return tag;
    }

    /**
     * The template is returned unsubstituted; filling its placeholders is left to the caller.
     */
    public String getDescription() {
        return description;
    }
}
