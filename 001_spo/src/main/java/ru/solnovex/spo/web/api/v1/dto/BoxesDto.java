/*
 * Wraps the list of boxes used for video recorders, serialized under a boxes key.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Schema(description = "Cписок задействованных ящиков для видеорегистраторов")
@AllArgsConstructor
@Data
public class BoxesDto {
    private List<BoxDto> boxes;
}
