/*
 * Lists the system's states; each busy state is paired with an ErrorCodes value, read back through
 * getErrorCode.
 */
package ru.solnovex.spo.enums;

import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

public enum SystemStatus {
    CALIBRATION(ErrorCodes.CALIBRATION_IN_PROGRESS),
    BACKUP(ErrorCodes.BACKUP_IN_PROGRESS),
    RESTORE_FROM_BACKUP(ErrorCodes.RESTORE_FROM_BACKUP_IN_PROGRESS),
    REBOOT(ErrorCodes.REBOOT_IN_PROGRESS),
    UPDATE(ErrorCodes.UPDATE_IN_PROGRESS),
    UPDATE_DOWNLOAD(ErrorCodes.UPDATE_DOWNLOADING_IN_PROGRESS),
    /**
     * WORKING is the only state without an error code, so getErrorCode returns null for it and
     * callers must handle that.
     */
    WORKING(null);

    private final ErrorCodes errorCode;

    SystemStatus(ErrorCodes errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCodes getErrorCode() {
        return errorCode;
    }
}
