/*
 * Wraps a list of device events in one object so that the list travels as a named events field;
 * Lombok supplies accessors, an empty constructor and an all-fields constructor.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Дескриптор ЖИРНЫХ событий устройства
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Дескриптор ЖИРНЫХ событий устройства")
public class ClosedDeviceEventsDto {
  private List<ClosedDeviceEventDto> events;
}
