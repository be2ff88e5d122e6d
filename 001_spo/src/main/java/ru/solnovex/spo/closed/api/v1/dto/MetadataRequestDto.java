/*
 * Device path plus a from/to period for a metadata export; setters chain, equality ignores parent
 * fields, and the path declared here shadows the one in PathRequestDto.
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
@Schema(description = "Запрос на выгрузку метаданных за период")
public class MetadataRequestDto extends PathRequestDto {
    @Schema(description = "Путь до устройства")
    private String path;
    @Schema(description = "Начало периода")
    private Long from;
    @Schema(description = "Конец периода")
    private Long to;
}
