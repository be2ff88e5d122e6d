/*
 * Top of a user's device schema: a root name plus a list of device nodes, each of which nests its
 * own connected devices.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Схема устройств пользователя")
public class ShortTreeDto {

    @Schema(description = "Название корня")
    private String name;

    @Schema(description = "Устройства")
    private List<ChildDeviceDto> devices;
}
