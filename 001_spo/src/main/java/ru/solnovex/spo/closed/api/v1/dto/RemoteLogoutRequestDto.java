/*
 * Request body naming the device, user and role behind a remote session, on top of what
 * PathRequestDto holds; chained setters return this.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * The all-arguments constructor takes only this class's fields, in declaration order: deviceInfo,
 * userInfo, path, role, login.
 */
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Запрос на подключение удалённого устройства")
public class RemoteLogoutRequestDto extends PathRequestDto
{
    @Schema(description = "IP-адрес и mac-адрес устройства, с которого было инициировано подключение")
    @NotBlank
    private String deviceInfo;
                    
    @Schema(description = "Пользователь, который инициировал подключение")
    @NotBlank
    private String userInfo;

    @Schema(description = "Путь до устройства")
    @NotBlank
    private String path;
    
    @Schema(description = "Роль пользователя, который инициировал подключение")
    @NotBlank
    private String role;
                    
    @Schema(description = "Логин пользователя, который инициировал подключение")
    private String login;

}
