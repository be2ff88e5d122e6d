/*
 * Request to a remote device by path and id. Its own path field shadows PathRequestDto's, and
 * callSuper = false keeps the parent's field out of equals and hashCode.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@Schema(description = "Запрос к удалённому устройству")
public class RemoteConnectRequestDto extends PathRequestDto {

    @Schema(description = "Путь до устройства")
    private String path;

    @Schema(description = "Идентификатор")
    private Long id;
}
