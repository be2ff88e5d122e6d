/*
 * Filter for a remote file-metadata request: camera, user code, department, deleted flag, user
 * name, period, coordinates and a result limit, plus the device path. It can be built from a local
 * archive request.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import ru.solnovex.spo.web.api.v1.dto.requests.GetArchiveDataRequestDto;

/**
 * Имена полей совпадают с ключами фильтров VideoArchiveConstants.
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Запрос на получение метаданных файлов по фильтру")
public class ClosedV1FilteredMetadataRequestDto extends PathRequestDto {
    /**
     * This path shadows the one in PathRequestDto; the generated getPath and setPath override the
     * parent's and use this field.
     */
    @Schema(description = "Путь до устройства")
    private String path;
    @Schema(description = "Идентификатор камеры")
    private Long cameraId;
    @Schema(description = "Код пользователя")
    private String code;
    @Schema(description = "Подразделение")
    private String department;
    @Schema(description = "Флаг удаленных файлов")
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

    /**
     * Copies each filter field one to one from the archive request, but not path, which stays null
     * until setPath is called; a null request throws NullPointerException.
     */
    public ClosedV1FilteredMetadataRequestDto(GetArchiveDataRequestDto request) {
        this.cameraId = request.getCameraId();
        this.code = request.getCode();
        this.department = request.getDepartment();
        this.deleted = request.getDeleted();
        this.username = request.getUsername();
        this.from = request.getFrom();
        this.to = request.getTo();
        this.lat = request.getLat();
        this.lng = request.getLng();
        this.limit = request.getLimit();
    }
}
