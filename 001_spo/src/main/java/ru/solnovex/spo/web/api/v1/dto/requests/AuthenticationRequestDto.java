/*
 * Login and password sent to authenticate; both arrive as plain strings and are null if omitted.
 */
package ru.solnovex.spo.web.api.v1.dto.requests;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Запрос на аутентификацию пользователя")
public class AuthenticationRequestDto {
    @Schema(description = "Логин")
    private String login;
    @Schema(description = "Пароль")
    private String password;
}
