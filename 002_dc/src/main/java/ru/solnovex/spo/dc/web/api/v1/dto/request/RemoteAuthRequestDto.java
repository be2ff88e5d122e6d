/*
 * Carries a request to connect a remote device: the role and login of the user who started it, the
 * technical account's login and password, and information about the originating device and user.
 * Each field except path is marked @NotBlank, so a blank or missing value fails Bean Validation
 * when the object is validated.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * With chained accessors, the Lombok-generated setters return this, so a request can be built in
 * one expression.
 */
@Data
@Schema(description = "Запрос на подключение удалённого устройства")
@Accessors(chain = true)
public class RemoteAuthRequestDto extends PathRequestDto {

    @Schema(description = "Роль пользователя, который инициировал подключение")
    @NotBlank
    private String role;

    @Schema(description = "Логин пользователя, который инициировал подключение к удалённому устройству")
    @NotBlank
    private String remoteLogin;

    @Schema(description = "Логин тех. учётки")
    @NotBlank
    private String login;

    @Schema(description = "Пароль тех. учётки")
    @NotBlank
    private String password;

    @Schema(description = "IP-адрес и mac-адрес устройства, с которого было инициировано подключение")
    @NotBlank
    private String deviceInfo;

    @Schema(description = "Пользователь, который инициировал подключение")
    @NotBlank
    private String userInfo;

    @Schema(description = "Путь до устройства")
    private String path;
}
