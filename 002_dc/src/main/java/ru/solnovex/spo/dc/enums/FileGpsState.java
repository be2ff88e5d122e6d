/*
 * Success and error results of GPS file handling, with fixed integer codes 1 and 2.
 */
package ru.solnovex.spo.dc.enums;

public enum FileGpsState {

    STATE_SUCCESS(1),
    STATE_ERROR(2);

    private final int code;

    FileGpsState(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
