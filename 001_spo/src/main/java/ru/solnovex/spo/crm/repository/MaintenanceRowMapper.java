/*
 * Turns one maintenance result row into a CameraMaintenance for report queries built outside the
 * repository.
 */
package ru.solnovex.spo.crm.repository;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.solnovex.spo.crm.model.CameraMaintenance;

public class MaintenanceRowMapper implements RowMapper<CameraMaintenance> {
    @Override
    public CameraMaintenance mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Each checklist flag is read with getObject, so an unset column stays null instead of
        // becoming false. The argument order must match the constructor, and a non-Boolean value
        // from the driver causes a ClassCastException.
        return new CameraMaintenance(
                rs.getLong("id"),
                rs.getTimestamp("start_time"),
                rs.getTimestamp("stop_time"),
                (Long) rs.getObject("user_id"),
                (Long) rs.getObject("camera_id"),
                (Boolean) rs.getObject("body"),
                (Boolean) rs.getObject("documentation"),
                (Boolean) rs.getObject("cleaning"),
                (Boolean) rs.getObject("low_recordings"),
                (Boolean) rs.getObject("high_recordings"),
                (Boolean) rs.getObject("photo"),
                (Boolean) rs.getObject("glonass"),
                (Boolean) rs.getObject("flash"),
                (Boolean) rs.getObject("night_mode"),
                (Boolean) rs.getObject("success")
        );
    }
}
