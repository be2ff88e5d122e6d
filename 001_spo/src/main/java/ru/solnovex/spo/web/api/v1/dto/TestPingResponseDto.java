/*
 * Response body for a data-center test ping, holding only the resulting connection status.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import ru.solnovex.spo.enums.DataCenterConnectionStatus;

/**
 * Lombok generates the getter, setter, equals, hashCode and toString.
 */
@Data
@Schema(description = "Ответ на тестовый пинг ЦОД")
public class TestPingResponseDto {

    @Schema(description = "Статус соединения с ЦОД", example = "CONNECTED")
    private DataCenterConnectionStatus dataCenterConnectionStatus;
}
