/*
 * Request that sets which devices one user, given by id, may access on the device named by path.
 * equals/hashCode ignore inherited PathRequestDto state.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.web.api.v1.dto.DeviceAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Запрос на изменение доступа пользователя к устройствам")
public class ClosedDevicesAccessDto extends PathRequestDto {

    @Schema(description = "Путь до устройства")
    private String path;

    @Schema(description = "Идентификатор пользователя")
    private Long id;

    /**
     * Each entry describes access to one device; the list is carried exactly as given, with no
     * ordering, dedup or emptiness rule applied in this class.
     */
    @Schema(description = "Доступ к устройствам")
    private List<DeviceAccessDto> devices;
}
