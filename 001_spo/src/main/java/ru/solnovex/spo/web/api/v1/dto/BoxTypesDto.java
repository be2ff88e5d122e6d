/*
 * Wraps the available box types in one object, serialized under a boxTypes key and built by its
 * all-arguments constructor.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import ru.solnovex.spo.web.api.v1.dto.responses.BoxTypeDto;

@Schema(description = "Список возможных типов ящиков")
@Data
@AllArgsConstructor
public class BoxTypesDto {

    private List<BoxTypeDto> boxTypes;
}
