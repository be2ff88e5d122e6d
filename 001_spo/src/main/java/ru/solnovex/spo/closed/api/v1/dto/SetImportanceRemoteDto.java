/*
 * Forwards a local set-importance request to the device named by path; the whole SetImportanceDto
 * is nested under request, and this class's path shadows the one in PathRequestDto.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import ru.solnovex.spo.web.api.v1.dto.requests.SetImportanceDto;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Удалённый запрос на изменение важности файлов")
public class SetImportanceRemoteDto extends PathRequestDto {
    @Schema(description = "Путь до устройства")
    private String path;
    @Schema(description = "Список файлов и флагов важности")
    private SetImportanceDto request;
}
