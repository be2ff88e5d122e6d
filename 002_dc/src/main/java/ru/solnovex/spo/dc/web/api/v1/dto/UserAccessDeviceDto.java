/*
 * Device entry in a user-access tree: id, name, type, and whether the user may access the device.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.enums.DeviceType;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@Schema(description = "Устройство с доступом пользователя")
public class UserAccessDeviceDto {

    @Schema(description = "Идентификатор устройства")
    private Long deviceId;
    @Schema(description = "Имя устройства")
    private String name;
    @Schema(description = "Тип устройства", example = "terminal")
    private DeviceType type;
    @Schema(description = "Флаг доступа к устройству")
    private Boolean access;

    /**
     * Copies only id, name and type, so access stays null until set. For example, new
     * UserAccessDeviceDto(device).setAccess(true) works in one expression because the setters
     * return this.
     */
    public UserAccessDeviceDto(Device device) {
        deviceId = device.getId();
        name = device.getName();
        type = device.getType();
    }
}
