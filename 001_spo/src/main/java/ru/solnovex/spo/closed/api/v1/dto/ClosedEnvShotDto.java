/*
 * One event-capture file: its sequence number, event time, content type and raw bytes. Lombok
 * generates accessors, equals, hashCode and both constructors, and equality compares the array
 * contents.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Файл фиксации события")
public class ClosedEnvShotDto {
    @Schema(description = "Порядковый номер файла")
    private Long id;
    @Schema(description = "Время события")
    private Long time;
    @Schema(description = "Тип содержимого файла")
    private String type;
    @Schema(description = "Содержимое файла")
    private byte[] file;
}
