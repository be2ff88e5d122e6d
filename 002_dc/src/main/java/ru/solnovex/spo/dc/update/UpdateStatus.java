package ru.solnovex.spo.dc.update;

public record UpdateStatus(boolean inProgress, int progressInPercent, boolean success){
    public UpdateStatus(boolean inProgress, int progressInPercent){
        this(inProgress, progressInPercent, !inProgress);   // by default if not inProgress - success = true;
    }
}
