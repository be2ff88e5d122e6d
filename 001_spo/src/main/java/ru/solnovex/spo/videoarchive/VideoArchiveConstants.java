/*
 * Shared string constants for building the video archive file query: SQL keywords and fragments,
 * the date pattern, filter names and request field names.
 */
package ru.solnovex.spo.videoarchive;

public class VideoArchiveConstants {
    /**
     * Date pattern with milliseconds and a trailing zone offset letter X.
     */
    public static final String FULL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS X";

    //Symbols
    public final static String COMMA = ", ";
    public final static String DEFAULT_LIMIT = "50";

    //Strings
    public static final String SELECT_FILES = "SELECT * FROM files ";
    /**
     * Sorts by newest creation time first, then by last modified time, and ends with LIMIT so that
     * a count such as DEFAULT_LIMIT "50" can be appended after it.
     */
    public static final String FILES_LIMIT = " ORDER BY files.creation_time DESC, files.last_modified_time DESC LIMIT ";
    public static final String BRACKET_RIGHT = ")";
    public static final String BRACKET_LEFT = "(";
    public static final String AND = " AND ";
    public static final String IN = " IN ";
    public static final String FROM = " FROM ";
    public static final String SELECT = "SELECT ";
    public static final String WHERE = " WHERE ";
    public static final String WHITESPACE = " ";


    //Params for sql.
    public static final String CAMERA_ID = "filesIdByCameraId";
    /**
     * These values equal ArchiveFilters constant names, so ArchiveFilters.valueOf on any of them
     * returns the matching filter; CAMERA_ID above follows the same rule.
     */
    public static final String DELETED = "filesDeleted";
    public static final String DATE_FROM = "filesDateFrom";
    public static final String DATE_TO = "filesDateTo";
    public static final String USER_CODE = "filesIdByCode";
    public static final String USER_DEPARTMENT = "filesIdByDepartment";
    public static final String USER_FIO = "filesIdByFIO";
    public static final String VALID_COORDS = "filesIdByPoints";



    //Params for dto.
    public static final String ID = "cameraId";
    public static final String CODE = "code";
    public static final String DEPARTMENT = "department";
    public static final String DELETE = "deleted";
    public static final String FIO = "username";
    public static final String DATE_START = "from";
    public static final String DATE_END = "to";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String LIMIT = "limit";

}
