/*
 * Device summary used by several responses: id, name, MAC, type, status, group and license flag.
 * It is built either empty, through the no-argument constructor and setters, or by copying those
 * seven values from a Device.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.enums.DeviceType;

@Data
@NoArgsConstructor
@Schema(description = "Краткая информация об устройстве")
public class ShortDeviceDto {

    @Schema(description = "Идентификатор устройства")
    private Long id;
    @Schema(description = "Имя устройства")
    private String name;
    @Schema(description = "Mac-адрес устройства", example = "0B-05-53-FD-6F-D7")
    private String mac;
    @Schema(description = "Тип устройства", example = "terminal")
    private DeviceType type;
    @Schema(description = "Статус устройства")
    private DeviceStatus status;
    @Schema(description = "Идентификатор группы")
    private Long groupId;
    @Schema(description = "Флаг действующей лицензии")
    private Boolean licenseValid;

    /**
     * Values are copied as the getters return them, so a null licenseValid stays null. A null
     * device throws NullPointerException at the first getter.
     */
    public ShortDeviceDto(Device device) {
        id = device.getId();
        name = device.getName();
        mac = device.getMac();
        type = device.getType();
        status = device.getStatus();
        groupId = device.getGroupId();
        licenseValid = device.getLicenseValid();
    }
}
