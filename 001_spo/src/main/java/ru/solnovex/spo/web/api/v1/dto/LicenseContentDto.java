/*
 * Carries the content of a license file as a single string.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Содержимое файла лицензии")
public class LicenseContentDto {
    @Schema(description = "Содержимое файла лицензии")
    private String content;
}
