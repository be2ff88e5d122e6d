/*
 * Flat row telling whether a user may access one device, which is identified by id, type and name.
 * access is a primitive, so it defaults to false when unset.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Доступ пользователя к устройству")
public class DeviceAccessDto {

    @Schema(description = "Идентификатор устройства")
    private Long id;
    @Schema(description = "Тип устройства", example = "terminal")
    private String type;
    @Schema(description = "Имя устройства")
    private String name;
    @Schema(description = "Флаг доступа")
    private boolean access;
}
