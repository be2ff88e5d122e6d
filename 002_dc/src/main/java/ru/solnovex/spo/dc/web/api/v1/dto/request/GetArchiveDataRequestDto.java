/*
 * Archive search filters: deleted flag, user name, department and code, a time range in epoch
 * milliseconds, coordinates, a result limit, camera id, terminal name, group and an extra type.
 * Every field is a wrapper type, so an omitted filter stays null.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Фильтры поиска файлов в архиве")
public class GetArchiveDataRequestDto {

    @Schema(description = "Флаг удалённых файлов")
    private Boolean deleted;
    @Schema(description = "ФИО пользователя")
    private String username;
    @Schema(description = "Начало периода, мс")
    private Long from;
    @Schema(description = "Конец периода, мс")
    private Long to;
    @Schema(description = "Широта")
    private Double lat;
    @Schema(description = "Долгота")
    private Double lng;
    @Schema(description = "Максимальное количество файлов")
    private Integer limit;
    @Schema(description = "Подразделение пользователя")
    private String department;
    @Schema(description = "Код пользователя")
    private String code;
    @Schema(description = "Идентификатор камеры")
    private Long cameraId;
    @Schema(description = "Имя терминала")
    private String terminalName;
    @Schema(description = "Группа")
    private String group;
    /**
     * The schema lists uploaded and devicesConnected, but the field is a free string and nothing
     * here rejects other values.
     */
    @Schema(description = "Дополнительный фильтр (uploaded, devicesConnected)")
    private String type;
}
