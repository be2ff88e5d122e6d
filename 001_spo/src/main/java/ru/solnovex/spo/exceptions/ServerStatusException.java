/*
 * Unchecked exception carrying an ErrorCodes value that getErrorCode returns; it sets no message
 * text.
 */
package ru.solnovex.spo.exceptions;

import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

public class ServerStatusException extends RuntimeException {

    private ErrorCodes errorCode;

    public ServerStatusException(ErrorCodes errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCodes getErrorCode() {
        return errorCode;
    }

}
