/*
 * Holds the name of a backup copy; Lombok generates its getter, setter and equality.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Schema(description = "Информация о резервной копии")
@Data
public class FileNameDto {
    @Schema(description = "Название резервной копии")
    private String filename;
}
