package ru.solnovex.spo.web.api.v1.dto.responses;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Информация для перхода устройства в транспортный режим
 */
@Data
@Accessors(chain = true)
public class CameraTakeForSwitchingToTransportModeResponseDto {
    /**
     * Идентификатор видеорегистратора
     */
    @Schema(description = "Идентификатор видеорегистратора", example = "1")
    private Long id;
    /**
     * Порядковый номер ящика
     */
    @Schema(description = "Порядковый номер ящика", example = "2")
    private Long boxNumber;
}
