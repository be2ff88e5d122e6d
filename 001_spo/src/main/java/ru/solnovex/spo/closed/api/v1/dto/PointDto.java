/*
 * One GPS track point for the API, built from a stored Point; the no-args constructor leaves every
 * field null so the object can be filled by deserialization.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.crm.model.Point;

@Data
@NoArgsConstructor
@Schema(description = "Точка gps-трека")
public class PointDto {
    @Schema(description = "Время")
    private Long ts;
    @Schema(description = "Широта")
    private Double lat;
    @Schema(description = "Долгота")
    private Double lng;
    @Schema(description = "Скорость")
    private Double speed;
    @Schema(description = "Курс")
    private Short course;
    @Schema(description = "Достоверность")
    private Boolean valid;

    /**
     * ts becomes milliseconds through Timestamp.getTime, and the model's lon is renamed lng; a
     * null point or a null ts throws NullPointerException.
     */
    public PointDto(Point point) {
        this.ts = point.getTs().getTime();
        this.lat = point.getLat();
        this.lng = point.getLon();
        this.speed = point.getSpeed();
        this.course = point.getCourse();
        this.valid = point.getValid();
    }
}
