/*
 * Mutable GPS sample read from a camera file: a validity flag, the raw string, a time, position,
 * speed and course; Point copies it into a row.
 */
package ru.solnovex.spo.primitives;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Точка GPS-трека из файла камеры.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TrackPoint {
    private boolean valid;
    private String raw;
    private Date ts;
    private double lat;
    private double lon;
    private double speed;
    private short course;
}
