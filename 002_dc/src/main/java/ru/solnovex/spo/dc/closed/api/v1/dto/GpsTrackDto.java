/*
 * Response holding one ordered list of PointDto points, built either empty or around a given list.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Schema(description = "Список gps-треков")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class GpsTrackDto {

    private List<PointDto> track;

}
