/*
 * Holds the Russian column headers used in report tables, such as row number, camera number,
 * employee, dates, maintenance check items, slots and usage hours.
 */
package ru.solnovex.spo.reports;

public class ReportConstants {
    public static final String NUMBER = "№ п/п";
    public static final String CAMERA_NUMBER = "№ камеры";
    public static final String USER_NAME = "Сотрудник";
    public static final String DATE = "Дата";
    public static final String BODY = "Корпус";
    public static final String DOCUMENTATION = "Документация";
    public static final String CLEANING = "Чистка";
    public static final String LOW_RECORDINGS = "Видео низ.";
    public static final String HIGH_RECORDINGS = "Видео выс.";
    public static final String PHOTO = "Фото";
    public static final String FLASH = "Фонарик";
    public static final String NIGHT_MODE = "Ноч. режим";
    public static final String MAINTENANCE_GLONASS = "ГЛОНАСС";
    public static final String MAINTENANCE_SUCCESS = "Успех";
    public static final String DEPARTMENT_NAME = "Подразделение";
    public static final String OPERATOR_NAME = "Оператор";
    public static final String EJECT_TIME = "Время выдачи";
    public static final String EJECT_SLOT = "Изъятие из слота";
    public static final String INSERT_TIME = "Время сдачи";
    public static final String INSERT_SLOT = "Возврат в слот";
    public static final String USAGE_TIME = "Часы наработки";
    public static final String EJECTION_REASON = "Причина изъятия";

    /**
     * FAKE_CHARGE's label reads "charge at issue" and CHARGE's reads "charge at return". The last
     * two headers give the file count and total volume.
     */
    public static final String FAKE_CHARGE = "Заряд при выдаче";
    public static final String CHARGE = "Заряд при сдаче";
    public static final String FILES_COUNT ="Количество файлов";
    public static final String FILES_DURATION ="Общий объем";
}
