/*
 * Wraps one terminal alarm flag; the Lombok all-arguments constructor takes just that flag, e.g.
 * new AlertFlagDto(true).
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Data;

@Schema(description = "Флаг тревоги терминала")
@Data
@AllArgsConstructor
public class AlertFlagDto {
    @Schema(example = "false")
    private Boolean alert;
}
