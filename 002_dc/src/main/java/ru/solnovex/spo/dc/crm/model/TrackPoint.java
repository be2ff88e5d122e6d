/*
 * Maps one track_points row: a GPS sample tied to a file through fileId, with timestamp,
 * coordinates, speed, course and a validity flag. PointDto converts it for the API, turning ts
 * into milliseconds.
 */
package ru.solnovex.spo.dc.crm.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Точка GPS-трека файла
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("track_points")
public class TrackPoint {

    @Id
    @Column("id")
    private Long id;
    @Column("file_id")
    private Long fileId;
    @Column("ts")
    private Timestamp ts;
    @Column("lat")
    private Double lat;
    @Column("lng")
    private Double lng;
    @Column("speed")
    private Double speed;
    @Column("course")
    private Double course;
    @Column("valid")
    private Boolean valid;
}
