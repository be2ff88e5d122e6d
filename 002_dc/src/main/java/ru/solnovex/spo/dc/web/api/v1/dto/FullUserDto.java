/*
 * Full user profile: login, name parts, department, role name, avatar bytes and account state.
 * deletable and disabled are primitives that default to false, while disabledTime is a nullable
 * Timestamp. Lombok's equals compares avatar by array content.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Полная информация о пользователе")
public class FullUserDto {

    private Long id;
    private String login;
    private String firstName;
    private String lastName;
    private String patronymic;
    private String department;
    @Schema(description = "Флаг возможности удаления")
    private boolean deletable;
    @Schema(description = "Флаг отключения учётной записи")
    private boolean disabled;
    @Schema(description = "Время отключения учётной записи")
    private Timestamp disabledTime;
    private byte[] avatar;
    @Schema(description = "Название роли")
    private String roleName;
}
