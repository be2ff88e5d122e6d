/*
 * Unchecked exception with a fixed message about disallowed characters in a user's full name.
 */
package ru.solnovex.spo.dc.exceptions;

public class InvalidSymbolsException extends RuntimeException {

    private static final String MESSAGE = "Недопустимые символы в ФИО пользователя";

    public InvalidSymbolsException() {
        super(MESSAGE);
    }
}
