/*
 * Full user record for the API, with chained setters that return this so it can be filled in one
 * expression.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Информация о пользователе")
public class UserDto {
    @Schema(description = "Идентификатор пользователя")
    private Long id;
    @Schema(description = "Код пользователя")
    private String code;
    @Schema(description = "Время создания")
    private Long createdAt;
    @Schema(description = "Учетная запись отключена")
    private Boolean disabled;
    @Schema(description = "Имя")
    private String firstName;
    @Schema(description = "Фамилия")
    private String lastName;
    @Schema(description = "Отчество")
    private String patronymic;
    /**
     * The record carries the login but has no password field.
     */
    @Schema(description = "Логин")
    private String login;
    @Schema(description = "Подразделение")
    private String department;
    @Schema(description = "Название роли")
    private String roleName;
    @Schema(description = "Фотография")
    private byte[] avatar;
    /**
     * The camera currently issued to the user, as opposed to cameraId below, the camera fixed to
     * the user.
     */
    @Schema(description = "Идентификатор выданной камеры")
    private Long assignedCamera;
    @Schema(description = "Идентификатор закрепленной камеры")
    private Long cameraId;
    /**
     * Tells the client whether the user may be removed.
     */
    @Schema(description = "Можно удалить")
    private Boolean deletable;
}
