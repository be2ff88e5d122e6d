/*
 * User data for an account on a remote device, together with the device path; setters return this,
 * so all the fields can be set in one chain.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * With callSuper = false, equals and hashCode use only the fields declared in this class.
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Данные пользователя на удалённом устройстве")
public class ClosedUpdateDeviceUserDto extends PathRequestDto {
    /**
     * This path shadows the one in PathRequestDto; the getPath and setPath generated here override
     * the parent's and read and write this field.
     */
    @Schema(description = "Путь до устройства")
    private String path;
    @Schema(description = "Идентификатор пользователя")
    private Long id;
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
}
