/*
 * Base request that names a device by a path of MAC addresses separated by slashes, for example
 * 0B-05-53-FD-6F-D7/ for a single device.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Запрос с путём до устройства")
public class PathRequestDto {

    @Schema(description = "Путь до устройства (mac-адреса через /)", example = "0B-05-53-FD-6F-D7/")
    private String path;
}
