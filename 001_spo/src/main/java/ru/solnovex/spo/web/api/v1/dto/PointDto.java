/*
 * Turns a stored GPS point into an API record with millisecond time, speed, and coordinates
 * rounded to ten decimal places.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.Data;
import lombok.experimental.Accessors;
import ru.solnovex.spo.crm.model.Point;

@Schema(description = "Информация о gps-треке")
@Data
@Accessors(chain = true)
public class PointDto {
    @Schema(description = "Время создания")
    private Long ts;
    @Schema(description = "Скорость")
    private Double speed;
    @Schema(description = "Широта")
    private Double lat;
    @Schema(description = "Долгота")
    private Double lng;

    public PointDto(Point point) {
        ts = point.getTs().getTime();
        speed = point.getSpeed();
        lat = formateParam(point.getLat());
        lng = formateParam(point.getLon());
    }

    /**
     * Rounds half up at ten decimals, so 55.75582612345678 becomes 55.7558261235; a null
     * coordinate fails on unboxing.
     */
    private Double formateParam(Double param) {
        return new BigDecimal(param).setScale(10, RoundingMode.HALF_UP).doubleValue();
    }
}
