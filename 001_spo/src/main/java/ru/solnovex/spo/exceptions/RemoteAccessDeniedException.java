/*
 * Unchecked exception whose message is the fixed MESSAGE prefix followed by the caller's message.
 */
package ru.solnovex.spo.exceptions;

public class RemoteAccessDeniedException extends RuntimeException {

    private static final String MESSAGE = "Доступ запрещён: ";

    public RemoteAccessDeniedException(String message) {
        super(MESSAGE + message);
    }
}
