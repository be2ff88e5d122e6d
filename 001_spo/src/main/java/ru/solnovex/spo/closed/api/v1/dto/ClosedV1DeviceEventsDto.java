/*
 * Holds a list of event descriptors under events. Lombok supplies accessors and an all-args
 * constructor, but no no-args one.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@Schema(description = "Список дескрипторов событий")
public class ClosedV1DeviceEventsDto {
    private List<ClosedV1DeviceEventDto> events;
}
