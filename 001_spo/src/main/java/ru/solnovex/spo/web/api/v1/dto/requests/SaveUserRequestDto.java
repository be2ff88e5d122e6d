/*
 * Body for creating or changing a user, which can also be built from the closed API's device-user
 * update payload.
 */
package ru.solnovex.spo.web.api.v1.dto.requests;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.closed.api.v1.dto.ClosedUpdateDeviceUserDto;

/**
 * Without this annotation the copy constructor below would leave the class with no no-argument
 * constructor.
 */
@Data
@NoArgsConstructor
@Schema(description = "Запрос на создание или изменение пользователя")
public class SaveUserRequestDto {
    @Schema(description = "Имя")
    private String firstName;
    @Schema(description = "Фамилия")
    private String lastName;
    @Schema(description = "Отчество")
    private String patronymic;
    @Schema(description = "Подразделение")
    private String department;
    @Schema(description = "Логин")
    private String login;
    /**
     * Holds the password as received, unlike UserDto, which has no password field.
     */
    @Schema(description = "Пароль")
    private String password;
    @Schema(description = "Название роли")
    private String roleName;
    @Schema(description = "Фотография")
    private byte[] avatar;
    @Schema(description = "Учетная запись отключена")
    private Boolean disabled;
    @Schema(description = "Код пользователя")
    private String code;
    @Schema(description = "Идентификатор закрепленной камеры")
    private Long cameraId;

    /**
     * Copies all eleven fields one to one from the closed DTO, so a field added to either class
     * must be added here too; a null dto throws NullPointerException.
     */
    public SaveUserRequestDto(ClosedUpdateDeviceUserDto dto) {
        this.firstName = dto.getFirstName();
        this.lastName = dto.getLastName();
        this.patronymic = dto.getPatronymic();
        this.department = dto.getDepartment();
        this.login = dto.getLogin();
        this.password = dto.getPassword();
        this.roleName = dto.getRoleName();
        this.avatar = dto.getAvatar();
        this.disabled = dto.getDisabled();
        this.code = dto.getCode();
        this.cameraId = dto.getCameraId();
    }
}
