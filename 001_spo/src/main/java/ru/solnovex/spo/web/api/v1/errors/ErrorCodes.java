/*
 * Catalogue of API error codes, each pairing a numeric code with a user-facing Russian
 * description, with lookup from a code back to its constant.
 */
package ru.solnovex.spo.web.api.v1.errors;

/**
 * Codes run from 1001 to 1038 and from 1041 to 1043; 1039 and 1040 are not used, and each code
 * appears once.
 */
public enum ErrorCodes {
    NOT_FOUND(1001, "Объект не найден"),
    OPERATION_FAILED(1002, "Ошибка выполнения операции"),
    NO_FREE_CAMERAS(1003, "Нет свободных камер"),
    SLOT_NOT_FOUND(1004, "Слот не найден"),
    BOX_NOT_FOUND(1005, "Ящик не найден"),
    FILE_NOT_FOUND(1006, "Файл не найден"),
    USER_NOT_FOUND(1007, "Пользователь не найден"),
    LOGIN_EXIST(1008, "Логин уже занят"),
    CODE_EXIST(1009, "Код пользователя уже занят"),
    ROLE_NOT_FOUND(1010, "Роль не найдена"),
    CALIBRATION_IN_PROGRESS(1011, "Идет процесс калибровки"),
    ABORT_CALIBRATION_FAILED(1012, "Ошибка прерывания калибровки"),
    ANOTHER_CAMERA_IS_READY(1013, "Другая камера уже готова к выдаче"),
    CAMERA_ALREADY_ASSIGNED_FOR_USER(1014, "За пользователем уже числится камера"),
    CAMERA_RESOLUTION_VALIDATION_ERROR(1015, "Некорректное разрешение видео камеры"),
    NOT_ALLOWED(1016, "Операцию невозможно выполнить в данный момент"),
    /**
     * NO_LICENSE through LICENSE_REMOTE_ERROR are the targets of ErrorMessageDto's license status
     * mapping.
     */
    NO_LICENSE(1017, "Нет лицензии"),
    LICENSE_EXPIRED(1018, "Срок действия лицензии истек"),
    LICENSE_WRONG_MAC(1019, "Лицензия не подходит для текущих MAC-адресов"),
    LICENSE_READ_ERROR(1020, "Неверный формат файла лицензии"),
    LICENSE_REMOTE_ERROR(1021, "Сбой проверки лицензии на сервере лицензий"),
    EMPTY_DATA_ERROR(1022, "Не заполнены поля логина или пароля"),
    EMPTY_USERNAME_ERROR(1023,"Не заполнены поля ФИО"),
    CAMERA_STORAGE_FORMAT_FAILED(1024, "Ошибка форматирования хранилища камеры"),
    USER_DISABLED(1025, "Учетная запись пользователя отключена администратором"),
    JWT_TOKEN_EXPIRED(1026, "Время сессии истекло"),
    USERNAME_NOT_FOUND(1027, "Логин пользователя не найден"),
    CAMERA_TAKE_ERROR(1028, "За пользователем не закреплена камера"),
    BACKUP_FAILED(1029, "Ошибка восстановления из резервной копии"),
    BACKUP_IN_PROGRESS(1030, "Идет процесс резервного копирования"),
    RESTORE_FROM_BACKUP_IN_PROGRESS(1031, "Идет процесс восстановления из резервной копии"),
    UPDATE_IN_PROGRESS(1032, "Идет процесс обновления ПО"),
    UPDATE_DOWNLOADING_IN_PROGRESS(1033, "Идет процесс загрузки нового ПО"),
    REBOOT_IN_PROGRESS(1034,"Идет процесс перезагрузки системы"),
    CAMERA_USER_DISABLED(1035, "Учетная запись пользователя камеры отключена"),
    IP_VALIDATION_ERROR(1036,"Некорректное значение в поле IP-адрес"),
    PORT_VALIDATION_ERROR(1037,"Некорректное значение в поле Порт"),
    /**
     * The escapes make the text show a single backslash and a double quote among the listed
     * symbols.
     */
    INVALID_SYMBOLS_ERROR(1038,"Недопустимые символы для ввода: \\ / | [ ] { } ( ) < > \" '"),
    LOCK_CONTROLLER_CONNECTION_ERROR(1041, "Нет связи с контроллером замков"),
    NOT_ALL_BOXES_IS_CLOSED(1042, "Не все ящики закрыты"),
    NO_PERMISSION(1043, "У пользователя нет права на использование камеры")
    ;

    /**
     * Scans constants in declaration order and returns the first with the given code, or null when
     * none matches, as for 1039 or 1040; callers must handle null.
     */
    public static ErrorCodes getValue(int code) {
        ErrorCodes result = null;
        for (ErrorCodes errorCode: values()) {
            if (errorCode.code == code) {
                result = errorCode;
                break;
            }
        }
        return result;
    }

    /**
     * Numeric value sent to clients as ErrorMessageDto.code.
     */
    private final int code;
    /**
     * Text sent as ErrorMessageDto.message by that DTO's ErrorCodes constructor.
     */
    private final String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Enum constructors are implicitly private, so new codes can only be added as constants above.
     */
    ErrorCodes(final int code, final String description) {
        this.code = code;
        this.description = description;
    }
}
