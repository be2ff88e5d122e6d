/*
 * API form of one GPS track point, with time as epoch milliseconds instead of a Timestamp; it is
 * built from a stored TrackPoint.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.dc.crm.model.TrackPoint;

@Data
@NoArgsConstructor
@Schema(description = "Точка gps-трека")
public class PointDto {

    @Schema(description = "Время, мс")
    private Long ts;
    @Schema(description = "Широта")
    private Double lat;
    @Schema(description = "Долгота")
    private Double lng;
    @Schema(description = "Скорость")
    private Double speed;
    @Schema(description = "Курс")
    private Double course;
    @Schema(description = "Флаг достоверности точки")
    private Boolean valid;

    /**
     * Converts a TrackPoint, turning its Timestamp into milliseconds with getTime; a null ts
     * throws NullPointerException, while null coordinates, speed, course or valid pass through as
     * null. The id and fileId are not carried over.
     */
    public PointDto(TrackPoint point) {
        ts = point.getTs().getTime();
        lat = point.getLat();
        lng = point.getLng();
        speed = point.getSpeed();
        course = point.getCourse();
        valid = point.getValid();
    }
}
