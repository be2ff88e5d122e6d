/*
 * Recursive node of a device tree: a device summary plus the devices connected to it, each again a
 * ChildDeviceDto. The setters chain because they return this.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Устройство с подключенными к нему устройствами")
public class ChildDeviceDto {

    @Schema(description = "Информация об устройстве")
    private ShortDeviceDto info;

    @Schema(description = "Подключенные устройства")
    private List<ChildDeviceDto> children;
}
