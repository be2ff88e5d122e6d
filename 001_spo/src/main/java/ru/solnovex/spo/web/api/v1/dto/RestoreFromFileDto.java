/*
 * Full path of the backup file to restore from; with @AllArgsConstructor there is no no-argument
 * constructor.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@Schema(description = "Информация о файле резервной копии")
public class RestoreFromFileDto {
    @Schema(description = "Полный путь к файлу резервной копии")
    private String filename;
}
