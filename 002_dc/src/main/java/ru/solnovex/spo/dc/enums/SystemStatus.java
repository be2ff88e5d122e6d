/*
 * Station states, each mapped to the error code reported while that state blocks work. WORKING
 * carries null, so callers of getErrorCode() must handle null.
 */
package ru.solnovex.spo.dc.enums;

import lombok.Getter;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

@Getter
public enum SystemStatus {

    // состояние станции, приходит через прокси /system/info
    CALIBRATION(ErrorCodes.NOT_ALLOWED),
    BACKUP(ErrorCodes.BACKUP_IN_PROGRESS),
    RESTORE_FROM_BACKUP(ErrorCodes.RESTORE_FROM_BACKUP_IN_PROGRESS),
    REBOOT(ErrorCodes.REBOOT_IN_PROGRESS),
    UPDATE(ErrorCodes.UPDATE_IN_PROGRESS),
    UPDATE_DOWNLOAD(ErrorCodes.UPDATE_DOWNLOADING_IN_PROGRESS),
    WORKING(null);

    private final ErrorCodes errorCode;

    SystemStatus(final ErrorCodes errorCode) {
        this.errorCode = errorCode;
    }

}
