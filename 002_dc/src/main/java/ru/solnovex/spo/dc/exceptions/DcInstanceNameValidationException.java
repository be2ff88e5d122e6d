/*
 * Unchecked exception with a fixed message about an invalid instance name; it takes no arguments,
 * so callers cannot add detail.
 */
package ru.solnovex.spo.dc.exceptions;

public class DcInstanceNameValidationException extends RuntimeException {

    private static final String MESSAGE = "Некорректное название экземпляра ЕДК РСВН";

    public DcInstanceNameValidationException() {
        super(MESSAGE);
    }
}
