/*
 * Compact user summary: id, name parts, creation time in epoch milliseconds, a reduced avatar and
 * the role name. Unlike FullUserDto, it has no login and no account state.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Краткая информация о пользователе")
public class ShortUserDto {

    private Long id;
    private String firstName;
    private String lastName;
    private String patronymic;
    @Schema(description = "Время создания, мс")
    private Long createdAt;
    @Schema(description = "Уменьшенный аватар")
    private byte[] avatar;
    @Schema(description = "Название роли")
    private String roleName;
}
