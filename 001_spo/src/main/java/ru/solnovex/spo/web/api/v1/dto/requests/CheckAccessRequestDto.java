/*
 * Request body carrying only the current user's password for an access check.
 */
package ru.solnovex.spo.web.api.v1.dto.requests;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Запрос на проверку пароля текущего пользователя")
public class CheckAccessRequestDto {
    @Schema(description = "Пароль")
    private String password;
}
