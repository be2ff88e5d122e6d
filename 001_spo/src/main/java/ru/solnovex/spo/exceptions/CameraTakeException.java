/*
 * Unchecked exception carrying an ErrorCodes value that getErrorCode returns; it sets no message
 * text.
 */
package ru.solnovex.spo.exceptions;

import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

public class CameraTakeException extends RuntimeException {

    private ErrorCodes errorCode;

    public CameraTakeException(ErrorCodes errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCodes getErrorCode() {
        return errorCode;
    }

}
