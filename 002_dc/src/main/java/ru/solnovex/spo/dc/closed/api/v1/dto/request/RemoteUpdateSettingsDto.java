/*
 * Wraps a ClosedDeviceSettingsUpdateDto together with who started the connection. It does not
 * extend PathRequestDto; the device path travels inside the nested settings update.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsUpdateDto;

@Data
@Accessors(chain = true)
@Schema(description = "Получение параметров системы")
public class RemoteUpdateSettingsDto {

    /**
     * The only constrained field: NotBlank rejects null, empty and whitespace-only text, but only
     * when a validator actually runs on this object.
     */
    @NotBlank
    @Schema(description = "Ip-адрес и mac-адрес устройства, которое инициировало подключение")
    private String deviceInfo;

    @Schema(description = "Информация о пользователе устройства, который инициировал подключение")
    private String remoteUserInfo;

    @Schema(description = "Логин пользователя, который инициировал подключение")
    private String remoteLogin;

    @Schema(description = "Настройки на удаленном устройстве")
    private ClosedDeviceSettingsUpdateDto deviceSettingsUpdateDto;
}
