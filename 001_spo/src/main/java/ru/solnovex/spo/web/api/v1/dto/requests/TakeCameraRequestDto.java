/*
 * Asks to issue a camera to a user code; forced is a primitive, so omitting it means false.
 */
package ru.solnovex.spo.web.api.v1.dto.requests;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Запрос на выдачу камеры")
public class TakeCameraRequestDto {
    @Schema(description = "Код пользователя")
    private String code;
    @Schema(description = "Выдача камеры без учета времени зарядки")
    private boolean forced;
}
