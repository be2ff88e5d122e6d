/*
 * Turns one event result row into an Event, with nullable numeric and boolean columns read through
 * getObject.
 */
package ru.solnovex.spo.crm.repository;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.enums.EnvShotState;

public class EventRowMapper implements RowMapper<Event> {
    @Override
    public Event mapRow(ResultSet rs, int rowNum) throws SQLException {
        // fromDBValue throws on a null, blank or unknown env_shot_state, so a single such row
        // makes the whole query fail rather than yielding an event with no state.
        return new Event(
                rs.getLong("id"),
                rs.getString("comment"),
                (Boolean) rs.getObject("env_shot"),
                (Long) rs.getObject("slot_id"),
                rs.getTimestamp("ts"),
                (Long) rs.getObject("camera_id"),
                (Integer) rs.getObject("code"),
                (Long) rs.getObject("file_id"),
                (Long) rs.getObject("operator_id"),
                (Long) rs.getObject("user_id"),
                rs.getString("second_comment"),
                rs.getString("env_shot_path"),
                EnvShotState.fromDBValue(rs.getString("env_shot_state")),
                rs.getString("root")
        );
    }
}
