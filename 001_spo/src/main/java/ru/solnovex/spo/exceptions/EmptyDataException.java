/*
 * Unchecked exception naming an unfilled field as the MESSAGE prefix plus fieldName; the
 * no-argument form has no message.
 */
package ru.solnovex.spo.exceptions;

public class EmptyDataException extends RuntimeException {
    private static final String MESSAGE = "Не заполнено поле: ";

    public EmptyDataException(){}

    public EmptyDataException(String fieldName) {
        super(MESSAGE + fieldName);
    }
}
