/*
 * Carries a software version as its string form.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.update.SoftwareVersion;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Версия ПО")
public class VersionDto {
    @Schema(description = "Версия ПО")
    private String version;

    /**
     * A null version gives a null string; a bare null argument is ambiguous between this and the
     * String constructor and needs a cast.
     */
    public VersionDto(SoftwareVersion version) {
        this.version = version == null ? null : version.toString();
    }
}
