/*
 * Answer to a successful login with user id, full name, access token and role; the constructor
 * takes them in that order.
 */
package ru.solnovex.spo.web.api.v1.dto.responses;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@Schema(description = "Результат аутентификации пользователя")
public class AuthenticationResponseDto {
    @Schema(description = "Идентификатор пользователя")
    private Long id;
    @Schema(description = "ФИО пользователя")
    private String name;
    @Schema(description = "Токен доступа")
    private String token;
    @Schema(description = "Роль пользователя")
    private String role;
}
