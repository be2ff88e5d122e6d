/*
 * Deleted file entry: the file's unique id and its deletion time, with chainable Lombok setters.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Информация об удалённом файле")
public class DeletedFileDto {
    @Schema(description = "Уникальный идентификатор файла")
    private String uuid;
    @Schema(description = "Время удаления файла")
    private Long deletedTime;
}
