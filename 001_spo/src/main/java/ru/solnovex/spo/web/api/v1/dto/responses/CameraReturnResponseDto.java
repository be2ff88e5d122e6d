package ru.solnovex.spo.web.api.v1.dto.responses;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import ru.solnovex.spo.primitives.ReturnCameraInfo;

/**
 * Информация о находящейся в данный момент на руках камере
 */
@Data
@AllArgsConstructor
public class CameraReturnResponseDto {
    /**
     * Номер ящика в который необходимо вернуть камеру
     */
    @Schema(description = "Номер ящика в который необходимо вернуть камеру", example = "1")
    private Long boxId;

    /**
     * Количество свободных мест в ящике
     */
    @Schema(description = "Количество свободных мест в ящике", example = "7")
    private int freeSlots;

    public CameraReturnResponseDto(ReturnCameraInfo returnCameraInfo) {
        boxId = returnCameraInfo.getFreeBoxId();
        freeSlots = returnCameraInfo.getMaxFreeCount();
    }
}
