/*
 * Request body holding ImportanceDto entries for the files whose importance flag is being set,
 * with accessors generated by Lombok @Data.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import ru.solnovex.spo.dc.web.api.v1.dto.ImportanceDto;

@Data
@Schema(description = "Запрос на установку флага важности файла")
public class SetImportanceRequestDto {

    private List<ImportanceDto> files;
}
