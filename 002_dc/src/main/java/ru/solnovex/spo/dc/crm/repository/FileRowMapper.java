/*
 * Turns one JDBC result-set row into a MediaFile by reading each named column and chaining the
 * setters. Any query used with it must return every column read here, including user_name,
 * device_name and root, or the missing column raises SQLException.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.springframework.jdbc.core.RowMapper;

import ru.solnovex.spo.dc.crm.model.MediaFile;

public class FileRowMapper implements RowMapper<MediaFile> {

    @Override
    public MediaFile mapRow(ResultSet rs, int rowNum) throws SQLException {
        // getLong, getInt and getBoolean return 0 or false for SQL NULL, so a null size, width or
        // camera_id cannot be told apart from a real zero. String and timestamp columns keep null.
        return new MediaFile()
                .setId(rs.getLong("id"))
                .setDeleted(rs.getBoolean("deleted"))
                .setSize(rs.getLong("size"))
                .setPath(rs.getString("path"))
                .setCreated(rs.getTimestamp("created"))
                .setStored(rs.getTimestamp("stored"))
                .setDownloaded(rs.getTimestamp("downloaded"))
                .setGpsTrackState(rs.getInt("gps_track_state"))
                .setImportant(rs.getBoolean("important"))
                .setUserFullName(rs.getString("user_name"))
                .setRemotePath(rs.getString("remote_path"))
                .setTimezone(rs.getString("timezone"))
                .setWidth(rs.getInt("width"))
                .setHeight(rs.getInt("height"))
                .setFramerate(rs.getString("framerate"))
                .setLastModifiedTime(rs.getTimestamp("last_modified_time"))
                .setType(rs.getString("type"))
                .setDuration(rs.getLong("duration"))
                .setUserCode(rs.getString("user_code"))
                .setUserDepartment(rs.getString("user_department"))
                .setCameraId(rs.getLong("camera_id"))
                .setUuid((UUID) rs.getObject("uuid"))
                .setDeviceName(rs.getString("device_name"))
                .setDeviceMac(rs.getString("device_mac"))
                .setAncestorMac(rs.getString("ancestor_mac"))
                .setDownloadError(rs.getBoolean("download_error"))
                .setRoot(rs.getString("root"));
    }

}
