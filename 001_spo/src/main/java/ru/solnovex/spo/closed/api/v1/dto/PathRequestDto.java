/*
 * Base request naming a device by its path; several requests extend it, and its setters return
 * this.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@Schema(description = "Запрос с путём до устройства")
public class PathRequestDto {
    @Schema(description = "Путь до устройства")
    private String path;
}
