/*
 * Maps one events table row: an integer event code, the user and device involved, two comment
 * fields and a creation time. fromEventParams overlays optional values from EventParams onto it.
 */
package ru.solnovex.spo.dc.crm.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import ru.solnovex.spo.dc.events.EventParams;

/**
 * Событие системы
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("events")
public class Event {

    @Id
    @Column("id")
    private Long id;
    @Column("code")
    private Integer code;
    @Column("user_id")
    private Long userId;
    @Column("device_id")
    private Long deviceId;
    @Column("comment")
    private String comment;
    @Column("second_comment")
    private String secondComment;
    /**
     * Defaults to construction time; fromEventParams replaces it only when the params supply a
     * time.
     */
    @Column("created")
    private Timestamp created = new Timestamp(System.currentTimeMillis());

    /**
     * Copies only the non-null comment, second comment and creation time from params, keeping
     * current values otherwise; code, userId and deviceId are never touched. Returns this, so it
     * chains after new Event().setCode(...).
     */
    public Event fromEventParams(EventParams params) {
        if (params.getComment() != null) {
            this.comment = params.getComment();
        }
        if (params.getSecondComment() != null) {
            this.secondComment = params.getSecondComment();
        }
        if (params.getCreated() != null) {
            this.created = params.getCreated();
        }
        return this;
    }
}
