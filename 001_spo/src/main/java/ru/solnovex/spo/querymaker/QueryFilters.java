/*
 * Each constant holds the pieces of one SQL condition: the column, the comparison operator, and
 * the text placed left and right of the value. Constant names serve as the filter keys the query
 * makers put into their maps. The groups cover files, maintenance, events and camera usage
 * sessions.
 */
package ru.solnovex.spo.querymaker;

public enum QueryFilters {
    /**
     * Empty left and right text leaves the value bare, so it must be a literal such as a number or
     * boolean.
     */
    filesDeleted("files.deleted ", "= ", "", ""),

    /**
     * Date values are wrapped in single quotes as SQL string literals.
     */
    filesDateFrom("files.last_modified_time ", ">= ", "'", "'"),
    filesDateTo("files.creation_time ", "< ", "'", "'"),

    /**
     * Here the value becomes the argument list of a database function whose rows feed IN. The
     * coords variant adds no quotes, while the others quote the value as one string.
     */
    filesIdByPoints("files.id ", " in ", "(SELECT * FROM find_files_by_coords( ", " ))"),
    filesIdByDepartment("files.user_id ", " in ", "(SELECT * FROM find_files_by_department( '", "'))"),
    filesIdByCode("files.user_id ", " in ", "(SELECT * FROM find_files_by_code( '", "'))"),
    filesIdByFIO("files.user_id ", " in ", "(SELECT * FROM find_files_by_fio( '", "'))"),
    filesIdByCameraUid("files.camera_id ", " in ", "(SELECT * FROM find_files_by_camera_uid( '", "'))"),
    filesIdByCameraId("files.camera_id ", "= ", "", ""),

    maintenanceDateFrom("maintenance.start_time ", ">= ", "'", "'"),
    maintenanceDateTo("maintenance.start_time ", "< ", "'", "'"),
    /**
     * Only parentheses are added, so the value must already be a comma-separated list such as
     * "1,2,3".
     */
    maintenanceByCameraIds("maintenance.camera_id ", " in ", "(", ")"),
    maintenanceBySuccess("maintenance.success ", "= ", "", ""),

    eventsByCameraId("events.camera_id ", "= ", "", ""),
    /**
     * Event user filters reuse the same find_files_by_* database functions as the files filters,
     * applied to events.user_id.
     */
    eventsByUserCode("events.user_id ", " in ", "(SELECT * FROM find_files_by_code( '", "'))"),
    eventsByDepartment("events.user_id ", " in ", "(SELECT * FROM find_files_by_department( '", "'))"),
    eventsByFIO("events.user_id ", " in ", "(SELECT * FROM find_files_by_fio( '", "'))"),
    eventsByOperatorFIO("events.operator_id ", " in ", "(SELECT * FROM find_files_by_fio( '", "'))"),
    eventsDateFrom("events.ts ", ">= ", "'", "'"),
    eventsDateTo("events.ts ", "< ", "'", "'"),
    eventsByCodes("events.code ", " in ", "(", ")"),

    sessionDateFrom("camera_usage_sessions.eject_time ", ">= ", "'", "'"),
    sessionDateTo("camera_usage_sessions.insert_time ", "< ", "'", "'"),
    sessionByCameraIds("camera_usage_sessions.camera_id ", " in ", "(", ")"),
    sessionByFIO("camera_usage_sessions.user_id ", " in ", "(SELECT * FROM find_files_by_fio( '", "'))"),
    sessionByDepartment("camera_usage_sessions.user_id ", " in ", "(SELECT * FROM find_files_by_department( '", "'))"),
    sessionByUserCode("camera_usage_sessions.user_id ", " in ", "(SELECT * FROM find_files_by_code( '", "'))"),
    sessionByEjectionReason("camera_usage_sessions.ejection_reason ", "= ", "'", "'"),
    sessionByOperatorFIO("camera_usage_sessions.operator_id ", " in ", "(SELECT * FROM find_files_by_fio( '", "'))");

    /**
     * Column and operator strings carry their own spacing, so the parts can be joined without
     * extra separators.
     */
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

    QueryFilters(final String columnName, final String operator, final String left, final String right) {
        this.columnName=columnName;
        this.operator=operator;
        this.left=left;
        this.right=right;
    }


}
