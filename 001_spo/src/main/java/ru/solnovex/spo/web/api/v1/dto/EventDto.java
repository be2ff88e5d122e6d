/*
 * System event for the API with id, time, tag, message and a flag for existing fixation files;
 * setters return this for chaining.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Событие системы")
public class EventDto {
    @Schema(description = "Идентификатор события")
    private Long id;
    @Schema(description = "Время события")
    private Long time;
    @Schema(description = "Тег события")
    private String tag;
    @Schema(description = "Наличие файлов фиксации события")
    private Boolean hasEnvShot;
    @Schema(description = "Описание события")
    private String message;
}
