/*
 * Brief user record for lists, with name parts, role name, avatar bytes and the camera issued to
 * the user with its issue time.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The all-arguments constructor takes the nine fields in declaration order, so reordering fields
 * changes its argument order.
 */
@Data
@AllArgsConstructor
@Schema(description = "Краткая информация о пользователе")
public class ShortUserDto {
    @Schema(description = "Идентификатор пользователя")
    private Long id;
    @Schema(description = "Имя")
    private String firstName;
    @Schema(description = "Фамилия")
    private String lastName;
    @Schema(description = "Отчество")
    private String patronymic;
    @Schema(description = "Время создания")
    private Long createdAt;
    @Schema(description = "Название роли")
    private String roleName;
    @Schema(description = "Фотография")
    private byte[] avatar;
    @Schema(description = "Время выдачи камеры")
    private Long assignedTime;
    @Schema(description = "Идентификатор выданной камеры")
    private Long assignedCamera;
}
