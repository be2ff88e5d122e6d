/*
 * Reports the overall system state for the closed API: two enum statuses plus a set of alert
 * flags. The fields are filled through Lombok setters that return the object, so they can be
 * chained. The Schema annotations only document the fields and their example values for OpenAPI.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.enums.ConnectionStatus;
import ru.solnovex.spo.dc.enums.SystemStatus;

/**
 * Статусы состояния системы
 */
@Data
@Accessors(chain = true)
@Schema(description = "Статусы состояния системы")
public class ClosedSystemInfoDto {
  @Schema(description = "Статус состояния СПО", example = "WORKING")
  private SystemStatus systemStatus;

  @Schema(description = "Статус соединения с ЦОД", example = "CONNECTED")
  private ConnectionStatus dataCenterConnectionStatus;

  /**
   * The flags are Boolean wrappers, so an unset flag stays null rather than false, and code that
   * unboxes one must handle null first.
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
