/*
 * List of the versions offered by the update server, held in the updates field.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(description = "Список версий ПО на сервере обновлений")
public class SoftwareVersionsDto {
    private List<SoftwareVersionDto> updates;
}
