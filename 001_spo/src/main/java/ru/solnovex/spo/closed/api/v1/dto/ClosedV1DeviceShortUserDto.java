/*
 * Short view of a device user: name, role, code, department, photo, creation time and the camera
 * issued to them.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes fields in declaration order, so reordering the fields changes
 * every call to it.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Краткая информация о пользователе устройства")
public class ClosedV1DeviceShortUserDto {
    @Schema(description = "Идентификатор пользователя")
    private Long id;
    @Schema(description = "Имя")
    private String firstName;
    @Schema(description = "Фамилия")
    private String lastName;
    @Schema(description = "Отчество")
    private String patronymic;
    @Schema(description = "Время создания")
    private Long createdTime;
    @Schema(description = "Название роли")
    private String roleName;
    /**
     * Raw image bytes; Lombok's equals and toString handle the array by its content.
     */
    @Schema(description = "Фотография")
    private byte[] avatar;
    @Schema(description = "Время выдачи камеры")
    private Long assignedTime;
    @Schema(description = "Идентификатор выданной камеры")
    private Long assignedCamera;
    @Schema(description = "Код пользователя")
    private String code;
    @Schema(description = "Подразделение")
    private String department;
}
