/*
 * Maps a row of the events table: an event code and timestamp, links to a camera, slot, file,
 * operator and user, two comment strings, and an environment-shot flag, path and state.
 * fromEventParams overlays the set values of an EventParams onto this instance, so an event can be
 * built up step by step from partial parameter sets.
 */
package ru.solnovex.spo.crm.model;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import ru.solnovex.spo.enums.EnvShotState;
import ru.solnovex.spo.events.EventParams;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Table("events")
public class Event {

    @Id
    @Column("id")
    private Long id;

    @Column("comment")
    private String comment;

    @Column("env_shot")
    private boolean envShot;

    @Column("slot_id")
    private Long slotId;

    @Column("ts")
    private Timestamp ts;

    @Column("camera_id")
    private Long cameraId;

    @Column("code")
    private Integer code;

    @Column("file_id")
    private Long fileId;

    @Column("operator_id")
    private Long operatorId;

    @Column("user_id")
    private Long userId;

    @Column("second_comment")
    private String secondComment;

    @Column("env_shot_path")
    private String envShotPath;

    @Column("env_shot_state")
    private EnvShotState envShotState;

    @Column("root")
    private String root;

    /**
     * Merges rather than replaces: a null in p leaves the current value untouched, so this path
     * can never clear a field. For example, if p carries only code 50 and camera id 7, only those
     * two fields change. envShotPath and root are not copied. The method returns this for
     * chaining.
     */
    public Event fromEventParams(EventParams p) {
        if (p.getComment() != null) comment = p.getComment();
        if (p.getId() != null) id = p.getId();
        if (p.getEnvShot() != null) envShot = p.getEnvShot();
        if (p.getSlotId() != null) slotId = p.getSlotId();
        if (p.getTs() != null) ts = p.getTs();
        if (p.getCameraId() != null) cameraId = p.getCameraId();
        if (p.getCode() != null) code = p.getCode();
        if (p.getFileId() != null) fileId = p.getFileId();
        if (p.getOperatorId() != null) operatorId = p.getOperatorId();
        if (p.getUserId() != null) userId = p.getUserId();
        if (p.getSecondComment() != null) secondComment = p.getSecondComment();
        if (p.getEnvShotState() != null) envShotState = p.getEnvShotState();
        return this;
    }
}
