/*
 * Maps a row of the files table, each row describing one stored camera file. A row holds the
 * file's path and root, its size and duration, its store, modification and creation times with a
 * timezone, and its width, height and framerate. It also links to the owning camera and user and
 * carries a deleted flag with a deletion time. Setters chain by returning the instance, and the
 * all-args constructor takes the fields in declaration order.
 */
package ru.solnovex.spo.crm.model;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Table("files")
public class CamFile {

    @Id
    @Column("id")
    private Long id;

    @Column("deleted")
    private Boolean deleted;

    @Column("duration")
    private Long duration;

    @Column("gps_track_state")
    private Short gpsTrackState;

    @Column("path")
    private String path;

    @Column("size")
    private Long size;

    @Column("store_time")
    private Timestamp storeTime;

    @Column("last_modified_time")
    private Timestamp lastModifiedTime;

    @Column("creation_time")
    private Timestamp creationTime;

    @Column("timezone")
    private String timezone;

    @Column("width")
    private Integer width;

    @Column("height")
    private Integer height;

    @Column("framerate")
    private String framerate;

    @Column("importance")
    private Boolean importance;

    @Column("camera_id")
    private Long cameraId;

    @Column("user_id")
    private Long userId;

    /**
     * The field initializer gives every object created with the no-args constructor a fresh random
     * UUID. The all-args constructor overwrites it with its argument.
     */
    @Column("file_uuid")
    private UUID fileUuid = UUID.randomUUID();

    @Column("deleted_time")
    private Timestamp deletedTime;

    @Column("root")
    private String root;
}
