/*
 * Each constant carries four SQL pieces for the files table: a column, an operator, and a left and
 * right wrapper for the value. Joined in that order around a value, filesDeleted with true reads
 * "files.deleted = 'true'".
 */
package ru.solnovex.spo.dc.videoarchive;

/**
 * Части условий sql запроса к таблице files: колонка, оператор и обрамление значения.
 * Имена констант совпадают со значениями map в {@link VideoArchiveQueryMaker}.
 */
public enum ArchiveFilters {
    filesDeleted(
            "files.deleted ",
            "= ",
            "'",
            "'"),
    filesDateFrom(
            "files.last_modified_time ",
            ">= ",
            "'",
            "'"),
    filesDateTo(
            "files.created ",
            "< ",
            "'",
            "'"),
    /**
     * The like filters wrap the value in ('% and %'), so it matches anywhere inside the column,
     * e.g. "files.user_department  like ('%abc%')".
     */
    filesByDepartment(
            "files.user_department ",
            " like ",
            "('%",
            "%')"),
    filesByCode(
            "files.user_code ",
            " like ",
            "('%",
            "%')"),
    /**
     * columnName has no trailing space, but the operator starts with one, so the pieces still stay
     * apart.
     */
    filesByFIO(
            "files.user_name",
            " like ",
            "('%",
            "%')"),
    filesIdByCameraId(
            "files.camera_id ",
            "= ",
            "'",
            "'"),
    /**
     * Both wrappers are empty, so the value follows IS bare; with VideoArchiveConstants.NOT_NULL
     * it reads "files.downloaded IS NOT NULL".
     */
    filesByFlagDownloaded(
            "files.downloaded ",
            "IS ",
            "",
            ""),
    /**
     * The value is placed unquoted as the argument list of find_files_by_coords, so it must
     * already be comma-joined numbers.
     */
    filesByPoints(
            "files.id ",
            " in ",
            "(SELECT * FROM find_files_by_coords( ",
            " ))"),
    filesByDeviceName(
            "files.device_name ",
            " like ",
            "('%",
            "%')"),
    /**
     * The group value is passed as a single quoted string argument.
     */
    filesByGroup(
            "files.device_id ",
            " in ",
            "(SELECT * FROM find_files_by_group( '",
            "'))"),
    /**
     * devices.status is lowered before comparison, so the value must be lower case, such as
     * VideoArchiveConstants.CONNECTED.
     */
    filesByDeviceStatus(
            "files.device_mac ",
            " in ",
            "(SELECT mac FROM devices WHERE  lower(devices.status) = '",
            "')"),
    /**
     * The value is inserted unquoted as a user_id, so it must be numeric text.
     */
    filesByAncestorMac(
            "files.ancestor_mac",
            " in ",
            "(SELECT mac FROM devices WHERE id in (SELECT device_id from users_devices WHERE user_id = ",
            "))");

    private final String columnName;
    private final String operator;
    private final String left;
    private final String right;

    public String getColumnName() {
        return columnName;
    }

    public String getOperator() {
        return operator;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    ArchiveFilters(final String columnName, final String operator, final String left, final String right) {
        this.columnName = columnName;
        this.operator = operator;
        this.left = left;
        this.right = right;
    }
}
