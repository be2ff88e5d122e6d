/*
 * Request body with the outcome of a camera maintenance check: one flag per inspected item, with
 * Lombok generating accessors and the Schema annotations documenting each field for the OpenAPI
 * description.
 */
package ru.solnovex.spo.web.api.v1.dto.requests;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

@Data
@Schema(description = "Запрос с результатом проведения ТО")
public class CameraServiceResultRequestDto {

  /**
   * Flags use the Boolean wrapper, so an item left out of the request stays null rather than
   * becoming false.
   */
  @Schema(description = "Состояние корпуса", example = "true")
  private Boolean body;

  @Schema(description = "Проверка документации", example = "true")
  private Boolean documentation;

  @Schema(description = "Чистка", example = "true")
  private Boolean cleaning;

  @Schema(description = "Проверка записи видео в низком разрешении", example = "true")
  private Boolean lowRecordings;

  @Schema(description = "Проверка записи видео в высоком разрешении", example = "true")
  private Boolean highRecordings;

  @Schema(description = "Проверка функции фотографирования", example = "true")
  private Boolean photo;

  @Schema(description = "Проверка функционирования ГЛОНАСС", example = "true")
  private Boolean glonass;

  @Schema(description = "Проверка функционирования подсветки", example = "true")
  private Boolean flash;

  @Schema(description = "Проверка функционирования ночного режима", example = "true")
  private Boolean nightMode;
}
