/*
 * Holds the filter criteria of a report request as a mutable bean. Lombok @Data generates getters,
 * setters, equals, hashCode and toString. With no final fields, its generated constructor takes no
 * arguments, so the fields are filled one by one through setters.
 */
package ru.solnovex.spo.web.api.v1.dto.requests;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.util.List;

@Data
@Schema(description = "Запрос на получение отчета")
public class ReportRequestDto {

    @Schema(description = "Тип отчета", example = "Отчет по ТО")
    private String typeDescription;

    /**
     * from and to are boxed Long, so either can be null when omitted; nothing here checks that
     * from precedes to.
     */
    @Schema(description = "Начало временного периода", example = "1613422800000")
    private Long from;

    @Schema(description = "Конец временного периода", example = "1613509140000")
    private Long to;

    @Schema(description = "Лимит получаемых записей", example = "50")
    private Integer limit;

    /**
     * Kept as the list reference that was set, which may be null or empty; this class does not
     * tell the two apart.
     */
    @Schema(description = "Список идентификаторов камер")
    private List<Long> cameraIds;

    @Schema(description = "Флаг успешности отчета")
    private Boolean success;

    @Schema(description = "Имя сотрудника")
    private String username;

    @Schema(description = "Код сотрудника")
    private String userCode;

    @Schema(description = "Подразделение")
    private String department;

    @Schema(description = "Имя оператора")
    private String operatorName;

    @Schema(description = "Причина изъятия")
    private String ejectionReason;

}
