/*
 * Shared strings for building the video archive query on the files table: SQL fragments, a date
 * format, filter names and the keys of incoming request parameters. In FULL_DATE_FORMAT the
 * pattern letter X appends the zone offset, such as +03 or Z.
 */
package ru.solnovex.spo.dc.videoarchive;

public class VideoArchiveConstants {

    // формат даты для создания строки для sql запроса
    public static final String FULL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss X";

    // запятая и пробел для объединения координат
    public static final String COMMA = ", ";

    // лимит выборки по умолчанию
    public static final String DEFAULT_LIMIT = "50";

    // значения для sql запросов
    public static final String NOT_NULL = "NOT NULL";
    /**
     * Lower case to match the lower(devices.status) comparison in
     * ArchiveFilters.filesDeviceStatus.
     */
    public static final String CONNECTED = "connected";

    // части sql запроса выборки файлов
    public static final String SELECT_FILES = "SELECT * FROM files ";
    /**
     * Ends with "LIMIT " so the number can follow directly, e.g. DEFAULT_LIMIT gives "... LIMIT
     * 50". Newest created rows come first, and ties are broken by last_modified_time.
     */
    public static final String FILES_LIMIT = " ORDER BY files.created DESC, files.last_modified_time DESC LIMIT ";

    // обрамление подзапроса
    public static final String BRACKET_RIGHT = ")";
    public static final String BRACKET_LEFT = "(";

    // цель пробелов - заставить клаузы не сливаться
    public static final String AND =  " AND ";
    /**
     * The leading and trailing spaces let these be joined directly with values or other fragments.
     */
    public static final String IN =  " IN ";
    public static final String FROM =  " FROM ";
    public static final String SELECT =  "SELECT ";
    public static final String WHERE =  " WHERE ";

    public static final String WHITESPACE = " ";

    // имена фильтров из ArchiveFilters
    public static final String DELETED = "filesDeleted";
    /**
     * The names must match the ArchiveFilters constants exactly, case included, e.g. DATE_FROM
     * equals ArchiveFilters.filesDateFrom.name(). DATE_FROM filters on last_modified_time, while
     * DATE_TO filters on created.
     */
    public static final String DATE_FROM = "filesDateFrom";
    public static final String DATE_TO = "filesDateTo";
    public static final String USER_DEPARTMENT ="filesByDepartment";
    public static final String USER_CODE = "filesByCode";
    public static final String USER_FIO = "filesByFIO";
    public static final String VALID_COORDS = "filesByPoints";
    public static final String DEVICE_NAME = "filesByDeviceName";
    public static final String CAMERA_NUMBER = "filesIdByCameraId";
    public static final String GROUP_NAME = "filesByGroup";
    /**
     * Paired with NOT_NULL, this filter's IS operator yields "files.downloaded IS NOT NULL".
     */
    public static final String DOWNLOADED = "filesByFlagDownloaded";
    public static final String DEVICE_CONNECTED = "filesByDeviceStatus";
    public static final String ACCESS = "filesByAncestorMac";

    // ключи в параметрах запроса, приходящие из вне
    public static final String DELETE = "deleted";
    /**
     * Several keys differ from their constant names, such as FIO as "username", DEVICE as
     * "terminalName" and DOWNLOADED_FLAG as "uploaded", so match request parameters by value.
     */
    public static final String FIO = "username";
    public static final String DATE_START = "from";
    public static final String DATE_END = "to";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String LIMIT = "limit";
    public static final String DEPARTMENT = "department";
    public static final String CODE = "code";
    public static final String CAMERA = "cameraId";
    public static final String DEVICE = "terminalName";
    public static final String GROUP = "group";
    public static final String DOWNLOADED_FLAG = "uploaded";
    public static final String REMOTE_DEVICE_CONNECTED = "devicesConnected";
    /**
     * The key "type" names which filters apply.
     */
    public static final String FILTERS = "type";

}
