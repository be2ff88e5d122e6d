/*
 * Software version as a string, set either directly or from a SoftwareVersion.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.dc.version.SoftwareVersion;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Версия ПО")
public class VersionDto {

    @Schema(description = "Версия", example = "2.0.68")
    private String version;

    /**
     * Uses SoftwareVersion.toString(). A null argument gives a null version instead of throwing.
     */
    public VersionDto(SoftwareVersion version) {
        this.version = version == null ? null : version.toString();
    }
}
