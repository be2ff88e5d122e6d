/*
 * Turns one camera_usage_sessions result row into a CameraUsageSession for JdbcTemplate report
 * queries.
 */
package ru.solnovex.spo.crm.repository;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.solnovex.spo.crm.model.CameraUsageSession;

public class CameraUsageSessionRowMapper implements RowMapper<CameraUsageSession> {
    @Override
    public CameraUsageSession mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Arguments must follow the constructor's parameter order. getObject keeps SQL NULL as
        // Java null, while getLong on id would give 0. The casts expect the driver to return Long,
        // Integer or Boolean for those columns, otherwise a ClassCastException ends the query.
        return new CameraUsageSession(
            rs.getLong("id"),
            (Long) rs.getObject("camera_id"),
            (Integer) rs.getObject("charge"),
            (Integer) rs.getObject("fake_charge"),
            rs.getTimestamp("eject_time"),
            (Long) rs.getObject("eject_slot"),
            rs.getTimestamp("insert_time"),
            (Long) rs.getObject("insert_slot"),
            (Long) rs.getObject("user_id"),
            (Long) rs.getObject("operator_id"),
            (Boolean) rs.getObject("gps"),
            (Integer) rs.getObject("high_resolution_files_count"),
            (Integer) rs.getObject("low_resolution_files_count"),
            (Integer) rs.getObject("photo_count"),
            rs.getString("ejection_reason"),
            rs.getString("state_after_insertion")
        );
    }
}
