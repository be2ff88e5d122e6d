/*
 * Builds a CamFile from the current row by passing 19 columns positionally, so their order must
 * match the CamFile constructor.
 */
package ru.solnovex.spo.crm.repository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.springframework.jdbc.core.RowMapper;

import ru.solnovex.spo.crm.model.CamFile;

public class FileRowMapper implements RowMapper<CamFile> {

  @Override
  public CamFile mapRow(ResultSet rs, int rowNum) throws SQLException {
    // The primitive getters yield 0 or false for SQL NULL, so a missing camera_id or user_id
    // arrives as 0. The driver must return file_uuid as a UUID.
    return new CamFile(rs.getLong("id"), rs.getBoolean("deleted"), rs.getLong("duration"), rs.getShort("gps_track_state"), rs.getString("path"),
            rs.getLong("size"), rs.getTimestamp("store_time"), rs.getTimestamp("last_modified_time"), rs.getTimestamp("creation_time"), rs.getString("timezone"),
            rs.getInt("width"), rs.getInt("height"), rs.getString("framerate"), rs.getBoolean("importance"), rs.getLong("camera_id"), rs.getLong("user_id"),
            (UUID) rs.getObject("file_uuid"), rs.getTimestamp("deleted_time"), rs.getString("root"));
  }
}
