/*
 * Maps one GPS sample of the points table, tied to a stored file through file_id. The constructor
 * turns a parsed TrackPoint from a CamFile into such a row.
 */
package ru.solnovex.spo.crm.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import ru.solnovex.spo.primitives.TrackPoint;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("points")
public class Point {

    @Id
    @Column("id")
    private Long id;

    @Column("file_id")
    private Long fileId;

    @Column("ts")
    private Timestamp ts;

    @Column("lat")
    private Double lat;

    @Column("lon")
    private Double lon;

    @Column("speed")
    private Double speed;

    @Column("course")
    private Short course;

    @Column("valid")
    private Boolean valid;

    /**
     * fileId is copied at construction time, so a CamFile that has not yet received its id leaves
     * it null. ts is rewrapped as a Timestamp from the Date's milliseconds, and a null r.getTs()
     * throws NullPointerException.
     */
    public Point(CamFile f, TrackPoint r) {
        this.fileId = f.getId();
        this.ts = new Timestamp(r.getTs().getTime());
        this.lat = r.getLat();
        this.lon = r.getLon();
        this.speed = r.getSpeed();
        this.course = r.getCourse();
        this.valid = r.isValid();
    }
}
