/*
 * Describes one alert: the removed video recorder, the box it was taken from and when; the Lombok
 * setters return this for chaining.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

@Schema(description = "Дескриптор нештатной ситуации")
@Data
@Accessors(chain = true)
public class AlertDto {
    @Schema(description = "Идентификатор видеорегистратора", example = "1")
    private Long cameraId;

    @Schema(description = "Ящик из которого изъят видеорегистратор", example = "1")
    private Long boxId;

    @Schema(description = "Дата изъятия камеры из терминала")
    private Long ejectedAt;
}
