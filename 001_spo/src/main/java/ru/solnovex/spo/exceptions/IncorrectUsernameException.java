/*
 * Unchecked exception whose message is the fixed MESSAGE prefix, optionally followed by an id
 * given as Long or String.
 */
package ru.solnovex.spo.exceptions;

public class IncorrectUsernameException extends RuntimeException {
    private static final String MESSAGE = "Некорректное ФИО пользователя ";

    public IncorrectUsernameException() {
        super(MESSAGE);
    }

    public IncorrectUsernameException(Long id) {
        super(MESSAGE + id);
    }

    public IncorrectUsernameException(String id) {
        super(MESSAGE + id);
    }

}
