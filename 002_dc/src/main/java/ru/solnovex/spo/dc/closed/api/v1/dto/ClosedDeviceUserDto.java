/*
 * Describes one user as held on a remote device: identity and name parts, role name, avatar bytes,
 * assigned camera, lifecycle flags and times. Setters return the instance, so calls can be
 * chained.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Пользователь удалённого устройства")
public class ClosedDeviceUserDto {

    private Long id;
    @Schema(description = "Код пользователя")
    private String code;
    private String login;
    private String firstName;
    private String lastName;
    private String patronymic;
    private String department;
    @Schema(description = "Название роли")
    private String roleName;
    private byte[] avatar;
    @Schema(description = "Назначенная камера")
    private Long assignedCamera;
    @Schema(description = "Идентификатор камеры")
    private Long cameraId;
    private Boolean deletable;
    private Boolean disabled;
    /**
     * A millisecond timestamp, as are disabledTime, deletedTime and assignedTime; each is a boxed
     * Long, so any of them may be null.
     */
    @Schema(description = "Время создания, мс")
    private Long createdTime;
    @Schema(description = "Время отключения, мс")
    private Long disabledTime;
    @Schema(description = "Время удаления, мс")
    private Long deletedTime;
    @Schema(description = "Время назначения камеры, мс")
    private Long assignedTime;
}
