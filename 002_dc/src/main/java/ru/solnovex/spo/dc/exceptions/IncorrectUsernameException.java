/*
 * Unchecked exception whose message is the fixed prefix alone, or the prefix followed by a user id
 * or a user name. The prefix's trailing space separates it from the appended value.
 */
package ru.solnovex.spo.dc.exceptions;

public class IncorrectUsernameException extends RuntimeException {

    private static final String MESSAGE = "Некорректное ФИО пользователя ";

    public IncorrectUsernameException() {
        super(MESSAGE);
    }

    public IncorrectUsernameException(Long id) {
        super(MESSAGE + id);
    }

    public IncorrectUsernameException(String userName){
        super(MESSAGE + userName);
    }
}
