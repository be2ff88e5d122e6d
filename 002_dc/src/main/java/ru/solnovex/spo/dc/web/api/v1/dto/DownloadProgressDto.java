/*
 * Lombok data holder with chained setters that reports the state of a version download: a finished
 * flag, an in-progress flag and a percentage.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DownloadProgressDto {

    @Schema(description = "Флаг окончания загрузки версии", example = "false")
    private boolean newVersionDownloaded;
    @Schema(description = "Флаг процесса загрузки версии", example = "false")
    private boolean downloadInProgress;
    /**
     * An int percentage, shown with the example value 100.
     */
    @Schema(description = "Процент загрузки", example = "100")
    private int downloadPercent;

}
