/*
 * Wraps the list of backup names in one object, set through its constructor.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@Schema(description = "Список резервных копий")
public class ListBackupDto {
    @Schema(description = "Названия резервных копий")
    private List<String> backups;
}
