/*
 * Request body that names a target device by path and carries the settings to apply there; setters
 * chain, and equals/hashCode use only the two fields declared here, ignoring anything inherited
 * from PathRequestDto.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Запрос на изменение настроек устройства")
public class ClosedDeviceSettingsUpdateDto extends PathRequestDto {

    @Schema(description = "Путь до устройства")
    private String path;

    @Schema(description = "Настройки устройства")
    private ClosedDeviceSettingsDto settings;
}
