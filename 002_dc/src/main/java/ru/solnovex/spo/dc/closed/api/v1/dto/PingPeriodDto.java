/*
 * Carries one ping period value as an API data object; Lombok generates accessors, equality and
 * both constructors.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Информация о периоде пингования")
public class PingPeriodDto {

    /**
     * Boxed Long, so this may be null when no period is given.
     */
    @Schema(description = "Период посылки пинга")
    private Long pingPeriod;

}
