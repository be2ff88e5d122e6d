/*
 * Wraps a list of ClosedDeviceUserDto so that a remote device's whole user list travels as one
 * object with a single users field.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(description = "Список пользователей удалённого устройства")
public class ClosedDeviceUsersDto {
    private List<ClosedDeviceUserDto> users;
}
