/*
 * Request for one device's events over the day that starts at date, in epoch milliseconds. Its
 * path field shadows PathRequestDto's, and the generated getPath and setPath override the
 * parent's, so both use this class's copy.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Запрос событий устройства за сутки")
public class DeviceEventsRequestDto extends PathRequestDto {

    @Schema(description = "Путь до устройства")
    private String path;

    @Schema(description = "Начало суток, мс")
    private Long date;
}
