/*
 * Generic remote request for data from the device at path. It carries who started the connection,
 * with the device's address, user info, role and login, plus an id. Setters chain, and equals and
 * hashCode cover only this class's fields.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

/**
 * Удалённый запрос на данные
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Удалённый запрос на данные")
public class RemoteRequestDto extends PathRequestDto {

    @NotBlank
    @Schema(description = "Ip-адрес и mac-адрес устройства, которое инициировало подключение")
    private String deviceInfo;

    @Schema(description = "Информация о пользователе устройства, который инициировал подключение")
    private String remoteUserInfo;

    @Schema(description = "Путь до устройства")
    private String path;

    @Schema(description = "Роль пользователя, который инициировал подключение")
    private String role;

    @Schema(description = "Логин пользователя, который инициировал подключение")
    private String remoteLogin;

    @Schema(description = "Идентификтор")
    private Long id;
}
