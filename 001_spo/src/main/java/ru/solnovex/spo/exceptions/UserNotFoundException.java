/*
 * Unchecked exception whose message appends either a login or a numeric id to one fixed prefix.
 */
package ru.solnovex.spo.exceptions;

public class UserNotFoundException extends RuntimeException {
    private static final String MESSAGE = "Пользователь не найден: ";

    public UserNotFoundException(String login) {
        super(MESSAGE + login);
    }

    public UserNotFoundException(Long id) {
        super(MESSAGE + id);
    }
}
