/*
 * Maps one row of the camera_usage_sessions table to a Spring Data relational entity, with each
 * field bound to the column named in its annotation. Lombok generates the accessors, equals,
 * hashCode, toString and both constructors, and each setter returns the object so calls can be
 * chained.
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

/**
 * Сессия использования камеры
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@Table("camera_usage_sessions")
public class CameraUsageSession {

    /**
     * Primary key; while it is null, Spring Data treats the object as new and inserts it on save.
     */
    @Id
    @Column("id")
    private Long id;

    @Column("camera_id")
    private Long cameraId;

    @Column("charge")
    private Integer charge;

    @Column("fake_charge")
    private Integer fakeCharge;

    @Column("eject_time")
    private Timestamp ejectTime;

    @Column("eject_slot")
    private Long ejectSlot;

    @Column("insert_time")
    private Timestamp insertTime;

    @Column("insert_slot")
    private Long insertSlot;

    @Column("user_id")
    private Long userId;

    @Column("operator_id")
    private Long operatorId;

    /**
     * A boxed Boolean, so a null column value maps to null rather than false.
     */
    @Column("gps")
    private Boolean gps;

    @Column("high_resolution_files_count")
    private Integer highResolutionFilesCount;

    @Column("low_resolution_files_count")
    private Integer lowResolutionFilesCount;

    @Column("photo_count")
    private Integer photoCount;

    @Column("ejection_reason")
    private String ejectionReason;

    @Column("state_after_insertion")
    private String stateAfterInsertion;
}
