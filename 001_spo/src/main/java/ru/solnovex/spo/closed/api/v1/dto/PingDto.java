/*
 * Carries a device's ping report: identity, MAC address, timezone, software version, port,
 * connection state and license state. Lombok generates accessors, equals, hashCode and toString,
 * and setters return this so calls can be chained.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

import ru.solnovex.spo.enums.DeviceStatus;

@Data
@Accessors(chain = true)
@Schema(description = "Дескриптор пинга ЦОД")
public class PingDto
{
    @Schema(description = "Имя устройства", example = "device 1")
    private String name;

    @Schema(description = "Тип устройства", example = "terminal")
    private String type;

    @Schema(description = "MAC-адрес устройства", example = "0B-05-53-FD-6F-D7")
    private String mac;

    @Schema(description = "Часовой пояс устройства", example = "Europe/Moscow")
    private String timezone;

    @Schema(description = "Версия СПО", example = "2.0.68")
    private String version;

    /**
     * Kept as text rather than a number, so the value passes through exactly as given.
     */
    @Schema(description = "Порт", example = "8083")
    private String port;

    @Schema(description = "Состояние подключения", example = "ONLINE")
    private DeviceStatus pingStatus;

    /**
     * Boxed Boolean, so null means no license state was reported.
     */
    @Schema(description = "Состояние лицензии устройства")
    private Boolean licenseValid;
}
