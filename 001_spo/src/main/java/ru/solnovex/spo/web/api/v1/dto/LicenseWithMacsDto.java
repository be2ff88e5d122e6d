/*
 * Pairs a license descriptor with the MAC addresses the system sees; Lombok generates accessors,
 * equality and an all-arguments constructor.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.Set;

@Data
@AllArgsConstructor
public class LicenseWithMacsDto {
    @Schema(description = "Информация о лицензии")
    private LicenseInfoDto license;

    @Schema(description = "Список видимых системой MAC-адресов")
    private Set<String> macs;
}
