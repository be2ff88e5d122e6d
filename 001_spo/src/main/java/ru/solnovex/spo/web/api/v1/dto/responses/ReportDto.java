/*
 * Response body for a tabular report: column titles plus rows, where each row is a list of string
 * cells.
 */
package ru.solnovex.spo.web.api.v1.dto.responses;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.List;

@Data
@Schema(description = "Отчет")
public class ReportDto {

    @Schema(description = "Список наименований колонок")
    private List<String> titles;

    @Schema(description = "Список записей таблицы")
    private List<List<String>> values;

    public ReportDto(){}

    /**
     * Keeps both lists as given and does not check that row lengths match the titles.
     */
    public ReportDto(List<String> titles, List<List<String>> values){
        this.titles = titles;
        this.values = values;
    }
}
