/*
 * Returned by the metadata controller's deleted endpoint, it carries identifiers of deleted files
 * as a list of DeletedFileDto entries.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Cписок идентификаторов удаленных файлов")
public class DeletedFilesDto {
    private List<DeletedFileDto> deletedFiles;
}
