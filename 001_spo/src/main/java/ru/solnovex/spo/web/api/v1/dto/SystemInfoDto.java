/*
 * Describes the system status snapshot exposed by the web API: the service state, the data-center
 * connection state and five alert flags. Lombok generates the getters, setters, equals and
 * toString, and chained setters return the instance so the whole DTO can be filled in one
 * expression.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

import ru.solnovex.spo.enums.DataCenterConnectionStatus;
import ru.solnovex.spo.enums.SystemStatus;

/**
 * DTO общих статусов системы
 */
@Data
@Accessors(chain = true)
@Schema(description = "Статусы состояния системы")
public class SystemInfoDto {

    @Schema(description = "Статус состояния СПО", example = "WORKING")
    private SystemStatus systemStatus;

    @Schema(description = "Статус соединения с ЦОД", example = "CONNECTED")
    private DataCenterConnectionStatus dataCenterConnectionStatus;

    /**
     * The alert flags are Boolean wrappers, so a flag that is never set stays null rather than
     * false.
     */
    @Schema(description = "Флаг ошибки системы видеофиксации", example = "false")
    private Boolean envShotAlert;

    @Schema(description = "Флаг ошибки лицензии", example = "false")
    private Boolean licenseAlert;

    @Schema(description = "Флаг ошибки хранилища данных", example = "false")
    private Boolean lowDiskSpaceAlert;

    @Schema(description = "Флаг ошибки контроллера замков", example = "false")
    private Boolean locksControllerAlert;

    @Schema(description = "Флаг ошибки времени зарядки регистраторов", example = "true")
    private Boolean chargingTimeAlert;

}
