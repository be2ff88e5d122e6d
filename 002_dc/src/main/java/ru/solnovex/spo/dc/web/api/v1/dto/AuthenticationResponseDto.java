/*
 * Response body with the authenticated user's id, full name, session token and role.
 * @AllArgsConstructor takes them in field order: id, name, token, role.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@Schema(description = "Ответ на авторизацию")
public class AuthenticationResponseDto {

    @Schema(description = "Идентификатор пользователя")
    private Long id;

    @Schema(description = "ФИО пользователя")
    private String name;

    @Schema(description = "Токен сессии")
    private String token;

    @Schema(description = "Роль пользователя", example = "administrator")
    private String role;
}
