/*
 * Update-progress snapshot copied from an UpdateStatus: whether the update is running, whether it
 * succeeded, and the percent done. It has no no-argument constructor, only this copying one.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import ru.solnovex.spo.dc.update.UpdateStatus;

@Data
@Schema(description = "Состояние процесса обновления ПО")
public class UpdateProgressDto {

    private Boolean inProgress;
    private Boolean success;
    private Integer updatePercent;

    public UpdateProgressDto(UpdateStatus updateStatus) {
        inProgress = updateStatus.inProgress();
        success = updateStatus.success();
        updatePercent = updateStatus.progressInPercent();
    }
}
