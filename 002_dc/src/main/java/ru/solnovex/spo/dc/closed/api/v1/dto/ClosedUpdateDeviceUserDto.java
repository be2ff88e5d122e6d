/*
 * Carries a user's account data for the remote device named by path: login, password, name parts,
 * department, role name, avatar bytes, disabled flag, code and camera id. equals/hashCode use only
 * fields declared here.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Данные пользователя на удалённом устройстве")
public class ClosedUpdateDeviceUserDto extends PathRequestDto {

    @Schema(description = "Путь до устройства")
    private String path;

    @Schema(description = "Идентификатор пользователя")
    private Long id;
    private String login;
    /**
     * Held as plain text in this object and, like every other field, included in the
     * Lombok-generated toString.
     */
    private String password;
    private String firstName;
    private String lastName;
    private String patronymic;
    private String department;
    @Schema(description = "Название роли", example = "Администратор")
    private String roleName;
    private byte[] avatar;
    private Boolean disabled;
    @Schema(description = "Код пользователя")
    private String code;
    @Schema(description = "Идентификатор камеры")
    private Long cameraId;
}
