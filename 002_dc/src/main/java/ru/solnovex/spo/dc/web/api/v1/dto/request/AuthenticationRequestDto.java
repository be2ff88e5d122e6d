/*
 * Login request carrying the login and the password as plain strings, read through Lombok getters.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Запрос на авторизацию")
public class AuthenticationRequestDto {

    @Schema(description = "Логин")
    private String login;

    @Schema(description = "Пароль")
    private String password;
}
