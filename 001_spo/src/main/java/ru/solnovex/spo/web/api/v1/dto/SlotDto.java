/*
 * Describes one recorder slot: its number, camera, alert and state. Chained accessors make each
 * setter return this, so a slot can be built as new SlotDto().setNumber(1L).setCamera(c).
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

import ru.solnovex.spo.enums.SlotState;

@Data
@Accessors(chain = true)
@Schema(description = "Дескриптор слота")
public class SlotDto {
    @Schema(description = "Порядковый номер в системе", example = "1")
    private Long number;
    @Schema(description = "Дескриптор камеры")
    private CameraDto camera;
    @Schema(description = "Дескриптор нештатной ситуации")
    private AlertDto alert;

    @Schema(description = "Состояние слота")
    private SlotState slotState;
}
