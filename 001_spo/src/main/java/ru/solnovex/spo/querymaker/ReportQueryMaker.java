/*
 * Builds SQL for two reports: maintenance records and camera usage sessions. Each public method
 * takes the row limit out of the request map and turns the remaining parameters into
 * QueryFilters-keyed values through its own collector and lookup map. QueryHelper then renders
 * those values as the WHERE clause. Both queries return rows newest first by id.
 */
package ru.solnovex.spo.querymaker;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ReportQueryMaker {

    private final QueryHelper queryHelper;

    /**
     * Both maps send "from", "to" and "cameraIds" to different constants, so each report filters
     * on its own table's columns.
     */
    private static final Map<String, String> maintenanceQueryMap;
    private static final Map<String, String> cameraUsageQueryMap;
    static {
        maintenanceQueryMap = new HashMap<>();
        maintenanceQueryMap.put("from", QueryFilters.maintenanceDateFrom.name());
        maintenanceQueryMap.put("to", QueryFilters.maintenanceDateTo.name());
        maintenanceQueryMap.put("cameraIds", QueryFilters.maintenanceByCameraIds.name());
        maintenanceQueryMap.put("success", QueryFilters.maintenanceBySuccess.name());
        cameraUsageQueryMap = new HashMap<>();
        cameraUsageQueryMap.put("cameraIds", QueryFilters.sessionByCameraIds.name());
        cameraUsageQueryMap.put("username", QueryFilters.sessionByFIO.name());
        cameraUsageQueryMap.put("userCode", QueryFilters.sessionByUserCode.name());
        cameraUsageQueryMap.put("department", QueryFilters.sessionByDepartment.name());
        cameraUsageQueryMap.put("operatorName", QueryFilters.sessionByOperatorFIO.name());
        cameraUsageQueryMap.put("from", QueryFilters.sessionDateFrom.name());
        cameraUsageQueryMap.put("to", QueryFilters.sessionDateTo.name());
        cameraUsageQueryMap.put("ejectionReason", QueryFilters.sessionByEjectionReason.name());
    }

    public String makeMaintenanceReportQuery(Map<String, String> filteredMap) {
        // Defaults to 50 rows and removes "limit" from the caller's map, which therefore must be
        // mutable.
        var limit = Integer.parseInt(filteredMap.getOrDefault("limit", "50").trim());
        filteredMap.remove("limit");
        var where = queryHelper.makeStringFromFilters(collectMaintenanceFilters(filteredMap));
        // " WHERE " appears only when at least one filter produced text.
        return String.format("""
                        SELECT * FROM maintenance %s%s ORDER BY id DESC LIMIT %s""",
                where.isEmpty() ? "" : " WHERE ", where, limit);
    }

    public String makeCameraUsageReportQuery(Map<String, String> filteredMap) {
        var limit = Integer.parseInt(filteredMap.getOrDefault("limit", "50").trim());
        filteredMap.remove("limit");
        var where = queryHelper.makeStringFromFilters(collectCameraUsageFilters(filteredMap));
        return String.format("""
                        SELECT * FROM camera_usage_sessions %s%s ORDER BY id DESC LIMIT %s""",
                where.isEmpty() ? "" : " WHERE ", where, limit);
    }

    /**
     * Only from, to, cameraIds and success are recognised; any other key is ignored.
     */
    private Map<String, String> collectMaintenanceFilters(Map<String, String> request) {
        Map<String, String> filters = new HashMap<>();
        for (var entry : request.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            switch (key) {
                case "from", "to" -> {
                    // The value is epoch milliseconds, formatted in the default zone. A new
                    // formatter per entry avoids sharing SimpleDateFormat across threads.
                    var formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS X");
                    filters.put(maintenanceQueryMap.get(key), formatter.format(Long.valueOf(value)));
                }
                // The first and last characters are stripped, so "[1,2,3]" becomes "1,2,3" and
                // fills the parentheses of the IN filter. A value shorter than two characters
                // throws StringIndexOutOfBoundsException.
                case "cameraIds" -> filters.put(maintenanceQueryMap.get(key), value.substring(1, value.length()-1));
                // success is passed through unquoted, matching the bare form of
                // maintenanceBySuccess.
                case "success" -> filters.put(maintenanceQueryMap.get(key), value);
            }
        }
        return filters;
    }

    /**
     * Handles camera usage sessions, where the date bounds compare eject_time and insert_time.
     */
    private Map<String, String> collectCameraUsageFilters(Map<String, String> request) {
        Map<String, String> filters = new HashMap<>();
        for (var entry : request.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            switch (key) {
                case "from", "to" -> {
                    var formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS X");
                    filters.put(cameraUsageQueryMap.get(key), formatter.format(Long.valueOf(value)));
                }
                case "cameraIds" -> filters.put(cameraUsageQueryMap.get(key), value.substring(1, value.length()-1));
                // These strings go in unchanged; the quoting comes from the QueryFilters constants
                // they map to.
                case "username", "userCode", "department", "operatorName", "ejectionReason" -> filters.put(cameraUsageQueryMap.get(key), value);
            }
        }
        return filters;
    }

    public ReportQueryMaker(final QueryHelper queryHelper) {
        this.queryHelper = queryHelper;
    }
}
