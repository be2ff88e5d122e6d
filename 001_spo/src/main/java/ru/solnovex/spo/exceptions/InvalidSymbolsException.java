/*
 * Unchecked exception with one fixed message and a no-argument constructor.
 */
package ru.solnovex.spo.exceptions;

public class InvalidSymbolsException extends RuntimeException {
    private static final String MESSAGE = "Поле содержит недопустимые символы";

    public InvalidSymbolsException() {
        super(MESSAGE);
    }
}
