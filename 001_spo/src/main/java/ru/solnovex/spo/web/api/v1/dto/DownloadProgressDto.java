/*
 * Turns an update download status into an API response with a finished flag, an in-progress flag
 * and a percentage, all computed once in the constructor.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import ru.solnovex.spo.primitives.UpdateDownloadInfo;

@Data
public class DownloadProgressDto {
    @Schema(description = "Флаг окончания загрузки версии", example = "false")
    private boolean newVersionDownloaded;
    @Schema(description = "Флаг процесса загрузки версии", example = "false")
    private boolean downloadInProgress;
    @Schema(description = "Процент загрузки", example = "100")
    private int downloadPercent;

    public DownloadProgressDto(UpdateDownloadInfo udi) {
        // Reports the version as downloaded only when the download has stopped, succeeded and
        // produced a filename, so a success with a null filename still gives false.
        newVersionDownloaded = !udi.isInProgress() && udi.isSuccess() && null != udi.getFilename();
        downloadInProgress = udi.isInProgress();
        downloadPercent = udi.getProgressPercent();
    }

}
