/*
 * Wraps a list of box descriptors in one response object; Lombok supplies accessors and both
 * constructors.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.boxes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Cписок задействованных ящиков для видеорегистраторов")
public class ClosedV1DeviceBoxesDto {

    /**
     * Has no schema annotation of its own and may be null or empty.
     */
    private List<BoxDto> boxes;

}
