/*
 * Pairs a list of file metadata with GPS tracks held in a map keyed by string; Lombok generates
 * accessors and both constructors.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data()
@AllArgsConstructor
@NoArgsConstructor()
@Schema(description = "Cписок метаданных файлов с треками")
public class MetadataWithTracksDto {
    private List<MetadataDto> metadata;
    private Map<String, GpsTrackDto> tracks;

}
