/*
 * Unchecked exception whose message is a fixed prefix followed by the given login.
 */
package ru.solnovex.spo.exceptions;

public class LoginAlreadyExistsException extends RuntimeException {
    private static final String MESSAGE = "Логин уже существует: ";

    public LoginAlreadyExistsException(String login) {
        super(MESSAGE + login);
    }
}
