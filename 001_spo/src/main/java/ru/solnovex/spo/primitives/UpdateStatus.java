/*
 * Immutable step counter for an update run, with the percent and success derived from step and
 * maxStep on each call.
 */
package ru.solnovex.spo.primitives;

import lombok.Getter;
import ru.solnovex.spo.toolbox.Utils;

@Getter
public class UpdateStatus {
    private final boolean inProgress;
    private final int step;
    private final int maxStep;

    public int getProgressPercent() {
        return Utils.calculateProgressPercent(maxStep, step);
    }

    /**
     * Success depends only on the helper returning exactly 100; inProgress is not consulted.
     */
    public boolean isSuccess(){
        return 100 == getProgressPercent();
    }

    public UpdateStatus(boolean inProgress, int step, int maxStep){
        this.inProgress = inProgress;
        this.step = step;
        this.maxStep = maxStep;
    }

}
