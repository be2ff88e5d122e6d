/*
 * One event record: tag, message and time, with the ids of the device and the user it concerns.
 * time is a java.sql.Timestamp rather than epoch milliseconds, and the setters chain.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Событие")
public class EventDto {

    @Schema(description = "Идентификатор события")
    private Long id;

    @Schema(description = "Тег события")
    private String tag;

    @Schema(description = "Описание события")
    private String message;

    @Schema(description = "Время события")
    private Timestamp time;

    @Schema(description = "Идентификатор устройства")
    private Long deviceId;

    @Schema(description = "Идентификатор пользователя")
    private Long userId;
}
