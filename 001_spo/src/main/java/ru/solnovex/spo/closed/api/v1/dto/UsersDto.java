/*
 * Wraps a device's short user records in a single list field; Lombok adds both constructors.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Список пользователей устройства")
public class UsersDto {
    @Schema(description = "Пользователи")
    private List<ClosedV1DeviceShortUserDto> users;
}
