/*
 * Sets or reports the importance flag of a file picked by its unique identifier string.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Флаг важности файла")
public class ImportanceDto {

    @Schema(description = "Уникальный идентификатор файла")
    private String uuid;
    @Schema(description = "Флаг важности файла", example = "false")
    private Boolean importance;
}
