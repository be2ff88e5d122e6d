/*
 * Filter parameters for fetching a list of events: camera, user, tag, type, department, user code,
 * a time window and a result limit. Every field is a nullable wrapper or String, and Lombok adds
 * both an empty constructor and one taking all fields in declaration order.
 */
package ru.solnovex.spo.web.api.v1.dto.requests;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Запрос на получение списка событий")
public class GetEventsByParametersDto {

  @Schema(description = "Идентификатор камеры", example = "1")
  private Long cameraId;

  @Schema(description = "ФИО сотрудника/оператора", example = "Иванов")
  private String username;

  /**
   * The examples read as epoch milliseconds: 1613422800000 to 1613509140000 spans 86,340,000 ms,
   * one minute short of a day.
   */
  @Schema(description = "Начало временного периода", example = "1613422800000")
  private Long from;

  @Schema(description = "Конец временного периода", example = "1613509140000")
  private Long to;

  @Schema(description = "Тег события", example = "Камера")
  private String eventTag;

  @Schema(description = "Тип события", example = "??????")
  private String eventType;

  @Schema(description = "Подразделение", example = "отдел")
  private String department;

  @Schema(description = "Код сотрудника", example = "123")
  private String userCode;

  @Schema(description = "Лимит получаемых записей", example = "50")
  private Integer limit;
}
