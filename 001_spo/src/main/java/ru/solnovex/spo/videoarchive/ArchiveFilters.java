/*
 * Lists the archive file filters, each holding the SQL pieces for one condition on the files
 * table: a column, a comparison operator, and text placed to the left and right of the filter
 * value.
 */
package ru.solnovex.spo.videoarchive;

public enum ArchiveFilters {
    filesDeleted("files.deleted ", "= ", "", ""),
    filesDateFrom("files.last_modified_time ", ">= ", "'", "'"),
    filesDateTo("files.creation_time ", "< ", "'", "'"),
    /**
     * The left and right parts wrap the value in a call to a database function, so for a value v
     * the pieces in field order read files.id in (SELECT * FROM find_files_by_coords( v )).
     */
    filesIdByPoints("files.id ", " in ", "(SELECT * FROM find_files_by_coords( ", " ))"),
    filesIdByDepartment("files.user_id ", " in ", "(SELECT * FROM find_files_by_department( '", "'))"),
    filesIdByCode("files.user_id ", " in ", "(SELECT * FROM find_files_by_code( '", "'))"),
    filesIdByFIO("files.user_id ", " in ", "(SELECT * FROM find_files_by_fio( '", "'))"),
    filesIdByCameraUid("files.camera_id ", " in ", "(SELECT * FROM find_files_by_camera_uid( '", "'))"),
    filesIdByCameraId("files.camera_id ", "= ", "", "");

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
