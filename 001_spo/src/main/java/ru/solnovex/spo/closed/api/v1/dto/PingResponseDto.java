/*
 * Reply to a ping, carrying the ping period; null when the field is not set.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Ответ ЦОД на пинг")
public class PingResponseDto
{
    @Schema(description = "Период пинга ЦОД", example = "60000")
	private Long pingPeriod;
}
