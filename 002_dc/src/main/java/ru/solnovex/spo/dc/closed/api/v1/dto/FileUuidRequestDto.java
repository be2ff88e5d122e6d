/*
 * Request body naming a terminal path and a file UUID, built on PathRequestDto; Lombok generates
 * accessors, and its setters return this, so calls can be chained.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

@Schema(description = "Запрос на получение gps-трека файла")
@Data
@Accessors(chain = true)
public class FileUuidRequestDto extends PathRequestDto {

    @Schema(description = "Путь до терминала")
    private String path;
    @Schema(description = "Идентификатор файла")
    private UUID fileUuid;

}
