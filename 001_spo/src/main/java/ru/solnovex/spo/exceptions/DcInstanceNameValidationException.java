/*
 * Unchecked exception that carries only a fixed message and takes no constructor arguments.
 */
package ru.solnovex.spo.exceptions;

public class DcInstanceNameValidationException extends RuntimeException {
    private static final String MESSAGE = "Не задано имя узла для ЦОД";

    public DcInstanceNameValidationException() {
        super(MESSAGE);
    }
}
