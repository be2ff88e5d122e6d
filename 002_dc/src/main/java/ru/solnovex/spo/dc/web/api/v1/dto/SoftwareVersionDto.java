/*
 * Holds one entry of the update server's version list: a version string and the SHA-256 checksum
 * of its package, with accessors generated by Lombok.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Версия ПО на сервере обновлений")
public class SoftwareVersionDto {

    @Schema(description = "Версия", example = "2.0.68")
    private String version;

    @Schema(description = "Контрольная сумма SHA-256 пакета")
    private String sha256;
}
