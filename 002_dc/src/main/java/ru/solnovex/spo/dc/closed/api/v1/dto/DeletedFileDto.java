/*
 * Reports one deleted file by its string uuid together with the deletion time in milliseconds;
 * setters chain.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Удалённый файл")
public class DeletedFileDto {

    @Schema(description = "Идентификатор файла")
    private String uuid;

    @Schema(description = "Время удаления, мс")
    private Long deletedTime;
}
