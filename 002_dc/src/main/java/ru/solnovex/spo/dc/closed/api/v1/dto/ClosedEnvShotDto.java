/*
 * Carries one event capture file: its id, event time in milliseconds, MIME type and raw bytes; the
 * all-args constructor takes them in that same field order.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Файл фиксации события")
public class ClosedEnvShotDto {

    @Schema(description = "Идентификатор")
    private Long id;

    @Schema(description = "Время события, мс")
    private Long time;

    @Schema(description = "Тип содержимого файла", example = "image/jpeg")
    private String type;

    @Schema(description = "Содержимое файла")
    private byte[] file;
}
