/*
 * Unchecked exception for a missing terminal group; each constructor builds its message from one
 * fixed prefix, appending the given identifier when present.
 */
package ru.solnovex.spo.exceptions;

/**
 * Класс-исключение для ситуации, когда группа терминалов не найдена
 */
public class TerminalGroupNotFoundException extends RuntimeException {

    private static final String MESSAGE = "Группа терминалов не найдена: ";

    public TerminalGroupNotFoundException() {
        super(MESSAGE);
    }

    public TerminalGroupNotFoundException(Long id) {
        super(MESSAGE + id);
    }

    public TerminalGroupNotFoundException(String id) {
        super(MESSAGE + id);
    }
}
