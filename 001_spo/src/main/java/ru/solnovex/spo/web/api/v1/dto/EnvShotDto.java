/*
 * Describes one event fixation file by sequence number, event time, content type and path; the
 * constructor takes them in that order.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@Schema(description = "Дескриптор файла фиксации события")
public class EnvShotDto {
    @Schema(description = "Порядковый номер файла")
    private Long id;
    @Schema(description = "Время события")
    private Long time;
    @Schema(description = "Тип содержимого файла")
    private String type;
    @Schema(description = "Путь к файлу")
    private String path;
}
