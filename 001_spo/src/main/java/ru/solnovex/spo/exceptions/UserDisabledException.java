/*
 * Unchecked exception whose message is a fixed prefix followed by the given login.
 */
package ru.solnovex.spo.exceptions;

public class UserDisabledException extends RuntimeException {
    private static final String MESSAGE = "Пользователь заблокирован: ";

    public UserDisabledException(String login) {
        super(MESSAGE + login);
    }
}
