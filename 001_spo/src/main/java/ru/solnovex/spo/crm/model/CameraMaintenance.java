/*
 * Maps one row of the maintenance table, recording which user serviced which camera, when, and a
 * Boolean per inspected item. The request constructor fills a new, unsaved row from a
 * service-result request. The chained Lombok setters, which return the object itself, can set the
 * remaining fields.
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

import ru.solnovex.spo.web.api.v1.dto.requests.CameraServiceResultRequestDto;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Table("maintenance")
public class CameraMaintenance {

    /**
     * A null id marks the entity as new, so Spring Data saves it with an insert.
     */
    @Id
    @Column("id")
    private Long id;

    @Column("start_time")
    private Timestamp startTime;

    @Column("stop_time")
    private Timestamp stopTime;

    @Column("user_id")
    private Long userId;

    @Column("camera_id")
    private Long cameraId;

    /**
     * Wrapper Booleans can be null, which is stored as SQL NULL and kept distinct from false.
     */
    @Column("body")
    private Boolean body;

    @Column("documentation")
    private Boolean documentation;

    @Column("cleaning")
    private Boolean cleaning;

    @Column("low_recordings")
    private Boolean lowRecordings;

    @Column("high_recordings")
    private Boolean highRecordings;

    @Column("photo")
    private Boolean photo;

    @Column("glonass")
    private Boolean glonass;

    @Column("flash")
    private Boolean flash;

    @Column("night_mode")
    private Boolean nightMode;

    @Column("success")
    private Boolean success;


    /**
     * startTime records the moment of construction, not of any save, and fields not assigned here
     * remain null.
     */
    public CameraMaintenance(CameraServiceResultRequestDto request, Long cameraId, Long userId) {
        this.startTime = new Timestamp(System.currentTimeMillis());
        this.userId = userId;
        this.cameraId = cameraId;
        this.body = request.getBody();
        this.documentation = request.getDocumentation();
        this.cleaning = request.getCleaning();
        this.glonass = request.getGlonass();
        this.flash = request.getFlash();
        this.nightMode = request.getNightMode();
    }
}
