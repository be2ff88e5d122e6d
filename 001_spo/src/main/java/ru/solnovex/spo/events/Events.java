/*
 * Catalogues every loggable event as a constant that pairs a numeric code with a type, a tag and a
 * description template. The static helpers find a constant by linear scan over values(). They
 * return the description template, or the tag's description string, for a code, and they collect
 * all codes whose tag description equals a given string. Codes are what link the constants to
 * stored data: the lookups take plain ints, and unknown codes yield null or an empty string rather
 * than an exception.
 */
package ru.solnovex.spo.events;

import java.util.ArrayList;
import java.util.List;

public enum Events {
    /**
     * Each constant takes a code, a type, a tag and a description template. Codes are unique and
     * grouped into ranges: 2–11 for storage, system and user-session events, 20–32 for errors,
     * 40–47 for user management, 50–62 for camera handling, 70–74 for slots and calibration, and
     * 80–83 for locks. A new constant needs an unused code, because getByCode returns the first
     * match.
     */
    STORAGE_ALERT                       (2,  EventType.STORAGE,     EventTag.SYS,     "Хранилище заполнено, свободно: {comment}ГБ"),
    STORAGE_CLEARED                     (3,  EventType.STORAGE,     EventTag.SYS,     "Хранилище освобождено, свободно: {comment}ГБ"),
    SYSTEM_STARTED                      (4,  EventType.SYSTEM,      EventTag.SYS,     "Запуск системы"),
    USER_AUTH                           (7,  EventType.USER,        EventTag.SYS,     "Пользователь авторизован: {user} ({comment})"),
    USER_LOGOUT                         (8,  EventType.USER,        EventTag.SYS,     "Пользователь {user} ({comment}) вышел из системы"),
    SCHEDULED_CLEANUP_STARTED           (9,  EventType.SYSTEM,      EventTag.SYS,     "Автоматическая очистка по расписанию запущена"),
    SCHEDULED_CLEANUP_FINISHED          (10, EventType.SYSTEM,      EventTag.SYS,     "Автоматическая очистка по расписанию завершена, освобождено: {comment} ГБ"),
    SETTINGS_CHANGE                     (11, EventType.USER,        EventTag.SYS,     "Настройки изменены пользователем {user}"),
    ERR_USB_FAIL                        (20, EventType.USB_CAMERA,  EventTag.ERROR,   "Ошибка USB в слоте {slot}"),
    ERR_USB_TIMEOUT                     (21, EventType.USB_CAMERA,  EventTag.ERROR,   "Превышено время инициализации камеры в слоте {slot}"),
    ERR_STORAGE_SWITCH_FAIL             (22, EventType.USB_CAMERA,  EventTag.ERROR,   "Ошибка перевода камеры {camera} в режим накопителя, слот {slot}"),
    ERR_STORAGE_SWITCH_TIMEOUT          (23, EventType.USB_CAMERA,  EventTag.ERROR,   "Превышено время перевода камеры {camera} в режим накопителя, слот {slot}"),
    ERR_COPY_FAIL                       (24, EventType.USB_CAMERA,  EventTag.ERROR,   "Ошибка копирования файла {comment} с камеры {camera}, слот {slot}"),
    ERR_DELETE_FAIL                     (25, EventType.USB_CAMERA,  EventTag.ERROR,   "Ошибка удаления файла {comment} с камеры {camera}, слот {slot}"),
    ERR_FORMAT_FAIL                     (26, EventType.USB_CAMERA,  EventTag.ERROR,   "Ошибка форматирования памяти камеры {camera}, слот {slot}"),
    ERR_FORMAT_START                    (27, EventType.USB_CAMERA,  EventTag.ERROR,   "Начато форматирование памяти камеры {camera}, слот {slot}"),
    ERR_FORMAT_FINISH                   (28, EventType.USB_CAMERA,  EventTag.ERROR,   "Завершено форматирование памяти камеры {camera}, слот {slot}"),
    ERR_GPS_TRACK_EXTRACTION_FAIL       (29, EventType.CAM_FILE,    EventTag.ERROR,   "Ошибка извлечения GPS-трека из файла {file}, камера {camera}"),
    ERR_CHARGING_TIME                   (30, EventType.CAMERA,      EventTag.ERROR,   "Превышено время зарядки камеры {camera}"),
    ERR_ENVSHOT_OK                      (31, EventType.ENV_SHOT,    EventTag.ERROR,   "Съёмка окружения восстановлена"),
    ERR_ENVSHOT_FAIL                    (32, EventType.ENV_SHOT,    EventTag.ERROR,   "Ошибка съёмки окружения {comment}"),
    USER_CREATED                        (40, EventType.USER,        EventTag.SYS,     "Пользователь {user} создал пользователя {comment}"),
    USER_UPDATED                        (41, EventType.USER,        EventTag.SYS,     "Пользователь {user} изменил информацию пользователя {comment}"),
    USER_DELETED                        (42, EventType.USER,        EventTag.SYS,     "Пользователь {user} удалил пользователя {comment}"),
    /**
     * Codes 43–47 are the only ones tagged REMOTE. In 45–47 the acting user comes from
     * {secondComment} and the target user from {comment}, instead of from {user}.
     */
    REMOTE_USER_LOGIN                   (43, EventType.USER,        EventTag.REMOTE,  "Пользователь {comment} удалённо подключился"),
    REMOTE_USER_LOGOUT                  (44, EventType.USER,        EventTag.REMOTE,  "Пользователь {comment} удалённо отключился"),
    REMOTE_USER_CREATED                 (45, EventType.USER,        EventTag.REMOTE,  "Пользователь {secondComment} создал пользователя {comment}"),
    REMOTE_USER_UPDATED                 (46, EventType.USER,        EventTag.REMOTE,  "Пользователь {secondComment} изменил пользователя {comment}"),
    REMOTE_USER_DELETED                 (47, EventType.USER,        EventTag.REMOTE,  "Пользователь {secondComment} удалил пользователя {comment}"),
    CAMERA_INSERT                       (50, EventType.CAMERA,      EventTag.CAM,     "Камера {camera} возвращена в слот {slot}"),
    CAMERA_EJECT                        (51, EventType.CAMERA,      EventTag.CAM,     "Камера {camera} извлечена из слота {slot}, пользователь {user}, оператор {operator}"),
    CAMERA_ASSIGN                       (52, EventType.CAMERA,      EventTag.CAM,     "Камера {camera} в слоте {slot} выдана пользователю {user}, оператор {operator}"),
    CAMERA_FORCE_ASSIGN                 (53, EventType.CAMERA,      EventTag.CAM,     "Камера {camera} принудительно выдана пользователю {user}, оператор {operator} ({comment})"),
    CAMERA_CANCEL_ASSIGN                (54, EventType.CAMERA,      EventTag.CAM,     "Отменена выдача камеры {camera} пользователю {user}"),
    /**
     * Codes 55 and 56 are the only ones tagged UNAUTHORIZED_EJECTION, so filtering by that tag
     * returns just these two.
     */
    CAMERA_UNAUTH_EJECT                 (55, EventType.CAMERA,      EventTag.UNAUTHORIZED_EJECTION, "Неавторизованное изъятие камеры {camera} из слота {slot}"),
    DELETE_UNAUTHORIZED_EJECT           (56, EventType.CAMERA,      EventTag.UNAUTHORIZED_EJECTION, "Снята отметка о неавторизованном изъятии камеры {camera}"),
    CAMERA_ATTACHED                     (57, EventType.CAMERA,      EventTag.CAM,     "Камера {camera} закреплена за пользователем {comment}"),
    CAMERA_DETACHED                     (58, EventType.CAMERA,      EventTag.CAM,     "Камера {camera} откреплена от пользователя {comment}"),
    CAMERA_SELECTED_FOR_SWITCHING_TO_TRANSPORT_MODE(59, EventType.CAMERA, EventTag.CAM, "Камера {camera} выбрана для перевода в транспортный режим"),
    SUCCESSFUL_CAMERA_MAINTENANCE       (60, EventType.CAMERA,      EventTag.CAM,     "Обслуживание камеры {camera} завершено успешно, пользователь {user}"),
    UNSUCCESSFUL_CAMERA_MAINTENANCE     (61, EventType.CAMERA,      EventTag.CAM,     "Обслуживание камеры {camera} завершено неуспешно, пользователь {user}"),
    ABORT_CAMERA_MAINTENANCE            (62, EventType.CAMERA,      EventTag.CAM,     "Обслуживание камеры {camera} прервано"),
    DISABLE_SLOT                        (70, EventType.SYSTEM,      EventTag.SYS,     "Слот {comment} отключён"),
    ENABLE_SLOT                         (71, EventType.SYSTEM,      EventTag.SYS,     "Слот {comment} включён"),
    CALIBRATION_STARTED                 (72, EventType.CALIBRATION, EventTag.SYS,     "Калибровка запущена, {comment}"),
    CALIBRATION_FINISHED                (73, EventType.CALIBRATION, EventTag.SYS,     "Калибровка завершена, {comment}"),
    CALIBRATION_ABORTED                 (74, EventType.CALIBRATION, EventTag.SYS,     "Калибровка прервана"),
    BOX_OPENED                          (80, EventType.LOCKS,       EventTag.PERIPHERY, "Ящик №{comment} открыт"),
    BOX_CLOSED                          (81, EventType.LOCKS,       EventTag.PERIPHERY, "Ящик №{comment} закрыт"),
    LOCK_CONTROLLER_ONLINE              (82, EventType.LOCKS,       EventTag.PERIPHERY, "Контроллер замков на связи"),
    LOCK_CONTROLLER_OFFLINE             (83, EventType.LOCKS,       EventTag.PERIPHERY, "Потеряна связь с контроллером замков")
    ;

    /**
     * Code, type, tag and description are fixed per constant; descriptions keep brace placeholders
     * such as {camera}, {slot} or {comment} unfilled.
     */
    private final int code;
    private final EventType type;
    private final EventTag tag;
    private final String description;

    /**
     * Walks values() in declaration order and returns the first constant with the given code. It
     * returns null for an unknown code, for example 5, which falls in the gap between 4 and 7.
     */
    public static Events getByCode(int code) {
        for (Events events : Events.values()) {
            if (events.getCode() == code) {
                return events;
            }
        }
        return null;
    }

    /**
     * Returns the raw template, placeholders included, or an empty string when the code is
     * unknown.
     */
    public static String getDescriptionByCode(int code) {
        Events events = getByCode(code);
        return events == null ? "" : events.getDescription();
    }

    /**
     * Returns the tag's description string rather than the enum constant. An unknown code gives
     * null here, unlike the empty string from getDescriptionByCode, so callers must handle the two
     * cases differently.
     */
    public static String getTagByCode(int code) {
        Events events = getByCode(code);
        return events == null ? null : events.getTag().getDescription();
    }

    /**
     * Compares the tag description with equals, so matching is exact and case-sensitive, and codes
     * come back in declaration order. For example, the REMOTE tag's description yields [43, 44,
     * 45, 46, 47]. A null or unmatched tag gives an empty list.
     */
    public static List<Integer> getCodesByTag(String tag) {
        List<Integer> codes = new ArrayList<>();
        for (Events events : Events.values()) {
            if (events.getTag().getDescription().equals(tag)) {
                codes.add(events.getCode());
            }
        }
        return codes;
    }

    /**
     * Stores its four arguments unchanged and performs no validation, including none of code
     * uniqueness.
     */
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

    public String getDescription() {
        return description;
    }
}
