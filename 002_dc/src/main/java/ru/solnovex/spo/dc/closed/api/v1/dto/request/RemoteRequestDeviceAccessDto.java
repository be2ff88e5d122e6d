/*
 * Pairs a user's device access list with the path of the target device and three strings
 * describing who started the connection: the device's network info, that user's description and
 * login. Setters chain; inherited state is ignored by equals/hashCode.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.request;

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
@Schema(description = "Удалённый запрос на изменение доступа пользователя к устройствам")
public class RemoteRequestDeviceAccessDto extends PathRequestDto {

    @Schema(description = "Идентификатор пользователя")
    private Long id;

    @Schema(description = "Путь до устройства")
    private String path;

    /**
     * Same element type as ClosedDevicesAccessDto.devices, so a list taken from that request fits
     * here unchanged.
     */
    @Schema(description = "Доступ к устройствам")
    private List<DeviceAccessDto> devices;

    @Schema(description = "Ip-адрес и mac-адрес устройства, которое инициировало подключение")
    private String deviceInfo;

    @Schema(description = "Информация о пользователе устройства, который инициировал подключение")
    private String remoteUserInfo;

    @Schema(description = "Логин пользователя, который инициировал подключение")
    private String remoteLogin;
}
