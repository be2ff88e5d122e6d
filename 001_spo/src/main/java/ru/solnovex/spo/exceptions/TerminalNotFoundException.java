/*
 * Unchecked exception for an unknown terminal type, whose message is a fixed prefix followed by
 * the given Short or String id when one is passed.
 */
package ru.solnovex.spo.exceptions;

public class TerminalNotFoundException extends RuntimeException {

    private static final String MESSAGE = "Тип терминала не найден: ";

    public TerminalNotFoundException() {
        super(MESSAGE);
    }

    public TerminalNotFoundException(Short id) {
        super(MESSAGE + id);
    }

    public TerminalNotFoundException(String id) {
        super(MESSAGE + id);
    }
}
