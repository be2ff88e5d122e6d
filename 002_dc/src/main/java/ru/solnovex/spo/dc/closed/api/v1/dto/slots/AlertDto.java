/*
 * Describes an abnormal situation: which camera was taken out of which box, and when. Lombok @Data
 * generates the accessors, equals, hashCode and toString, and @Schema feeds the OpenAPI docs.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.slots;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

@Data
@Schema(description = "Дескриптор нештатной ситуации")
public class AlertDto {
    @Schema(description = "Идентификатор видеорегистратора", example = "1")
    private Long cameraId;

    @Schema(description = "Ящик из которого изъят видеорегистратор", example = "1")
    private Long boxId;

    /**
     * Kept as a bare Long, so it travels as a plain number and stays null when unset.
     */
    @Schema(description = "Дата изъятия камеры из терминала")
    private Long ejectedAt;
}
