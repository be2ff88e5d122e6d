/*
 * Names the device by its path and the event whose capture files should be exported; this class's
 * path shadows the parent's, and the accessors Lombok generates here use it.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * Запрос на выгрузку файлов видеофиксации события
 */
@Data
@Accessors(chain = true)
@Schema(description = "Запрос на выгрузку файлов видеофиксации события")
@EqualsAndHashCode(callSuper = false)
public class EnvShotExportRequestDto extends PathRequestDto {
    @Schema(description = "Путь до устройства", example = "device1/device2")
    private String path;

    @Schema(description = "Идентификатор события", example = "12345")
    private Long eventId;
}
