/*
 * Asks a device, named by path, for one photo by its file uuid; this path shadows the parent's,
 * and equality skips parent fields.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Запрос на получение фотографии")
public class PhotoRequestDto extends PathRequestDto {
    @Schema(description = "Путь до устройства")
    private String path;
    @Schema(description = "Уникальный идентификатор файла")
    private String uuid;
}
