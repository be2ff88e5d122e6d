/*
 * Holds a short device summary; Lombok generates accessors, and chained accessors make each setter
 * return this, so all fields can be set in one expression.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.enums.DeviceStatus;

@Data
@Accessors(chain = true)
@Schema(description = "Краткая информация об устройстве")
public class PingDto {

    @Schema(description = "Mac-адрес устройства", example = "0B-05-53-FD-6F-D7")
    private String mac;

    @Schema(description = "Имя устройства", example = "device 1")
    private String name;

    @Schema(description = "Тип устройства", example = "terminal")
    private String type;

    @Schema(description = "Часовой пояс", example = "Europe/Moscow")
    private String timezone;

    @Schema(description = "Версия", example = "2.0.68")
    private String version;

    @NotNull
    @Schema(description = "Состояние подключения", example = "ONLINE")
    private DeviceStatus pingStatus;

    @Schema(description = "Состояние лицензии устройства")
    private boolean licenseValid;

    @NotNull
    @Schema(description = "Порт", example = "8083")
    private Integer port;
}
