/*
 * Holds report filters. Lombok @Data generates accessors, equals, hashCode and toString for the
 * camera id list.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(description = "Список фильтров отчета")
public class ReportFiltersDto {

    @Schema(description = "Список идентификаторов камер")
    private List<Long> camerasId;
}
