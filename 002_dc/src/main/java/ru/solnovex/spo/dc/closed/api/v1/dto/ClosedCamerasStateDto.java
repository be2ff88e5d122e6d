/*
 * Holds the camera counts returned by the closed API. Lombok generates getters, equals, hashCode
 * and toString, plus setters that return the object, so a caller can fill every count in one
 * chained expression. The Schema annotations only describe the fields and their example values for
 * OpenAPI documentation.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * DTO для состояний камер
 */
@Data
@Accessors(chain = true)
@Schema(description = "Состояние камер")
public class ClosedCamerasStateDto {
  @Schema(description = "Количество камер", example = "60")
  private Integer cameras;

  @Schema(description = "Количество выданных камер", example = "20")
  private Integer assignedCameras;

  @Schema(description = "Количество готовых к выдаче камер", example = "10")
  private Integer readyCameras;

  @Schema(description = "Количество неготовых к выдаче камер", example = "30")
  private Integer notReadyCameras;

  @Schema(description = "Количество отсутствующих камер", example = "20")
  private Integer ejectedCameras;

  /**
   * Integer rather than int, so a count that was never set stays null instead of reading as zero.
   */
  @Schema(description = "Количество камер с превышением времени зарядки", example = "3")
  private Integer chargeErrorCameras;

  @Schema(description = "Количество камер переведенных в транспортный режим", example = "1")
  private Integer transportModeCameras;
}
