/*
 * Device event for the closed API with id, tag, message, time, device and user names, and whether
 * event fixation files exist.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Событие устройства")
public class ClosedDeviceEventDto {

    @Schema(description = "Идентификатор события")
    private Long id;

    @Schema(description = "Тег события")
    private String tag;

    @Schema(description = "Описание события")
    private String message;

    /**
     * Time is a java.sql.Timestamp here, unlike the Long time in EventDto.
     */
    @Schema(description = "Время события")
    private Timestamp time;

    @Schema(description = "Имя устройства")
    private String deviceName;

    @Schema(description = "Пользователь")
    private String userName;

    @Schema(description = "Флаг наличия фиксации события")
    private Boolean hasEnvShot;
}
