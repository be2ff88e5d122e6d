/*
 * Unchecked exception whose message is a fixed prefix followed by the login, so login u1 ends the
 * message in u1.
 */
package ru.solnovex.spo.dc.exceptions;

public class UserDisabledException extends RuntimeException {

    private static final String MESSAGE = "Пользователь заблокирован: ";

    public UserDisabledException(String login) {
        super(MESSAGE + login);
    }
}
