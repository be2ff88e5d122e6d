/*
 * Request to create or update a user. It is built either empty or by copying each field from a
 * ClosedUpdateDeviceUserDto.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedUpdateDeviceUserDto;

@Data
@NoArgsConstructor
@Schema(description = "Запрос на создание/изменение пользователя")
public class UpdateUserRequestDto {

    private String login;
    private String password;
    private String firstName;
    private String lastName;
    private String patronymic;
    private String department;
    @Schema(description = "Название роли", example = "Администратор")
    private String roleName;
    private byte[] avatar;
    private boolean disabled;

    /**
     * Every value is copied as returned except disabled. There, Boolean.TRUE.equals turns a null
     * getDisabled() into false, so an absent flag means the account is enabled: null gives false
     * and TRUE gives true.
     */
    public UpdateUserRequestDto(ClosedUpdateDeviceUserDto dto) {
        login = dto.getLogin();
        password = dto.getPassword();
        firstName = dto.getFirstName();
        lastName = dto.getLastName();
        patronymic = dto.getPatronymic();
        department = dto.getDepartment();
        roleName = dto.getRoleName();
        avatar = dto.getAvatar();
        disabled = Boolean.TRUE.equals(dto.getDisabled());
    }
}
