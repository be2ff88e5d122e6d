/*
 * System-wide status summary: overall system status, connection to the data center, and alert
 * flags for licensing and for low disk space. All four fields are objects, so any unset field
 * stays null instead of taking a default.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.enums.ConnectionStatus;
import ru.solnovex.spo.dc.enums.SystemStatus;

/**
 * DTO общих статусов системы
 */
@Data
@Accessors(chain = true)
@Schema(description = "Статусы состояния системы")
public class SystemInfoDto {

    @Schema(description = "Статус состояния системы", example = "WORKING")
    private SystemStatus systemStatus;

    @Schema(description = "Статус соединения с ЦОД", example = "CONNECTED")
    private ConnectionStatus dataCenterConnectionStatus;

    @Schema(description = "Флаг ошибки лицензии", example = "false")
    private Boolean licenseAlert;

    @Schema(description = "Флаг ошибки хранилища данных", example = "false")
    private Boolean lowDiskSpaceAlert;
}
