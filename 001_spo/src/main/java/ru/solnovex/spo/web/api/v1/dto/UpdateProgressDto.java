/*
 * Copies an UpdateStatus snapshot into a plain progress view.
 */
package ru.solnovex.spo.web.api.v1.dto;

import lombok.Data;

import ru.solnovex.spo.primitives.UpdateStatus;

@Data
public class UpdateProgressDto {

    private Boolean inProgress;
    private Boolean success;
    private Integer updatePercent;

    /**
     * Reads the three values once, so later changes to the status object do not show up here.
     */
    public UpdateProgressDto(UpdateStatus updateStatus) {
        inProgress = updateStatus.isInProgress();
        success = updateStatus.isSuccess();
        updatePercent = updateStatus.getProgressPercent();
    }
}
