/*
 * Wraps the slots in use for video recorders in one response object that the API schema describes.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@Data
@AllArgsConstructor
@Schema(description = "Cписок задействованных слотов для видеорегистраторов")
public class SlotsDto {
    private List<SlotDto> slots;
}
