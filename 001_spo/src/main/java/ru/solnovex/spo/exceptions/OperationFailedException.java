/*
 * Unchecked exception with a fixed message, optionally followed by a colon, a space and
 * caller-supplied detail.
 */
package ru.solnovex.spo.exceptions;

public class OperationFailedException extends RuntimeException {
    private static final String MESSAGE = "Ошибка операции";

    public OperationFailedException() {
        super(MESSAGE);
    }

    public OperationFailedException(String message) {
        super(MESSAGE + ": " + message);
    }
}
