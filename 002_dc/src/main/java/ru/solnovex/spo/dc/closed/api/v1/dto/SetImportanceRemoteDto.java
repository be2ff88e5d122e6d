/*
 * Wraps a SetImportanceRequestDto with the path of the remote device that should apply it, so the
 * same importance flags can be forwarded there; equals/hashCode use only the two fields declared
 * here.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.SetImportanceRequestDto;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Запрос на установку флага важности файлов на удалённом устройстве")
public class SetImportanceRemoteDto extends PathRequestDto {

    @Schema(description = "Путь до устройства")
    private String path;

    @Schema(description = "Флаги важности файлов")
    private SetImportanceRequestDto request;
}
