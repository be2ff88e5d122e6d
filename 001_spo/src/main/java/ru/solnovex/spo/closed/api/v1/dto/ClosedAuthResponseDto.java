/*
 * Session result sent back to a remote device: the access token and the time the session ends;
 * Lombok supplies the accessors, equality and both constructors.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Результат подключения удалённого устройства")
public class ClosedAuthResponseDto {
    @Schema(description = "Время окончания сессии")
    private Timestamp expires;
    @Schema(description = "Токен доступа")
    private String token;
}
