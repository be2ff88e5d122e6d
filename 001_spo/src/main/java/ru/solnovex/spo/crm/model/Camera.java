/*
 * Maps a row of the cameras table: the camera's uid and model, its assigned user and operator, its
 * current slot and charge, and timestamps for registration, insertion, ejection, assignment, last
 * service and settings. The disabled, attached, transport-mode, charging-error and service-mode
 * flags are primitive booleans, so a new object starts with all of them false.
 */
package ru.solnovex.spo.crm.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("cameras")
public class Camera {

    @Id
    @Column("id")
    private Long id;

    @Column("uid")
    private String uid;

    @Column("model")
    private String model;

    @Column("user_id")
    private Long userId;

    @Column("operator_id")
    private Long operatorId;

    @Column("slot_id")
    private Long slotId;

    /**
     * Integer rather than int, so an unknown charge can stay null instead of reading as 0.
     */
    @Column("charge")
    private Integer charge;

    @Column("disabled")
    private boolean disabled;

    @Column("register_time")
    private Timestamp registerTime;

    @Column("insert_time")
    private Timestamp insertTime;

    @Column("eject_time")
    private Timestamp ejectTime;

    @Column("assign_time")
    private Timestamp assignTime;

    @Column("attached_to_user")
    private boolean attachedToUser;

    @Column("transport_mode")
    private boolean transportMode;

    @Column("charging_time_error")
    private boolean chargingTimeError;

    @Column("last_service_time")
    private Timestamp lastServiceTime;

    @Column("settings_time")
    private Timestamp settingsTime;

    @Column("service_mode")
    private boolean serviceMode;
}
