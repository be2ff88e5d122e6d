/*
 * Filters for listing archive files: camera, user code, department, user's full name, deleted
 * flag, time range, coordinates and a maximum count.
 */
package ru.solnovex.spo.web.api.v1.dto.requests;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * All fields are boxed, so any filter the client omits arrives as null rather than zero or false.
 */
@Data
@Schema(description = "Запрос на получение списка файлов архива")
public class GetArchiveDataRequestDto {
    @Schema(description = "Идентификатор камеры")
    private Long cameraId;
    @Schema(description = "Код пользователя")
    private String code;
    @Schema(description = "Подразделение")
    private String department;
    @Schema(description = "Флаг удаленных файлов", example = "false")
    private Boolean deleted;
    @Schema(description = "ФИО пользователя")
    private String username;
    @Schema(description = "Начало периода")
    private Long from;
    @Schema(description = "Конец периода")
    private Long to;
    @Schema(description = "Широта")
    private Double lat;
    @Schema(description = "Долгота")
    private Double lng;
    @Schema(description = "Максимальное количество файлов")
    private Integer limit;
}
