/*
 * Wraps a list of track points as one response object.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor()
public class GpsTrackDto {
    private List<PointDto> track;
}
