/*
 * Holds the file search filters sent to a device named by path. VideoArchiveHelper.getFilteredMap
 * reads this class's declared fields reflectively and uses each field name as a filter key, so
 * renaming, adding or removing a field changes what is sent; null or empty fields are dropped
 * there. The copy constructor fills the filters from a GetArchiveDataRequestDto.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.web.api.v1.dto.request.GetArchiveDataRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

/**
 * Фильтры поиска файлов. Имена полей - ключи фильтров VideoArchiveConstants
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Запрос метаданных файлов по фильтрам")
public class ClosedMetadataRequestDto extends PathRequestDto {

    @Schema(description = "Путь до устройства")
    private String path;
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
    /**
     * Boxed, so an absent limit stays null and is skipped as a filter instead of being sent as 0.
     */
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
    @Schema(description = "Дополнительный фильтр (uploaded, devicesConnected)")
    private String type;

    /**
     * Copies each filter one to one from the web request but leaves path null, so the caller must
     * set it, for example with the chained setPath, before sending. A null request throws
     * NullPointerException at the first getter.
     */
    public ClosedMetadataRequestDto(GetArchiveDataRequestDto request) {
        deleted = request.getDeleted();
        username = request.getUsername();
        from = request.getFrom();
        to = request.getTo();
        lat = request.getLat();
        lng = request.getLng();
        limit = request.getLimit();
        department = request.getDepartment();
        code = request.getCode();
        cameraId = request.getCameraId();
        terminalName = request.getTerminalName();
        group = request.getGroup();
        type = request.getType();
    }
}
