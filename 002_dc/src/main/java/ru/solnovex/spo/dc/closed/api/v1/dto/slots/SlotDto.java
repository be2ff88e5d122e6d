/*
 * Describes one numbered slot with its state and the nested camera and alert DTOs, either of which
 * may be null.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.slots;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

@Data
@Schema(description = "Дескриптор слота")
public class SlotDto {

    @Schema(description = "Порядковый номер в системе", example = "1")
    private Long number;

    @Schema(description = "Дескриптор камеры")
    private CameraDto camera;
    
    @Schema(description = "Дескриптор нештатной ситуации")
    private AlertDto alert;

    /**
     * A plain String, so no set of allowed states is enforced here.
     */
    @Schema(description = "Состояние слота")
    private String slotState;
}
