/*
 * Request body for looking up one file's metadata by UUID. Setters return this for chaining, and
 * the metadata controller reads only fileUuid.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Запрос на получение данных по uuid файла")
public class FileUuidRequestDto {

    @Schema(description = "Путь до терминала")
    private String path;

    @Schema(description = "Идентификатор файла")
    private String fileUuid;

}
