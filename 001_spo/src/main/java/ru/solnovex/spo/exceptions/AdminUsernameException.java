/*
 * Unchecked exception with a fixed message saying the first name or surname field is required.
 */
package ru.solnovex.spo.exceptions;

public class AdminUsernameException extends RuntimeException {
    private static final String MESSAGE = "Поля Имя или Фамилия обязательны для заполнения";

    public AdminUsernameException() {
        super(MESSAGE);
    }
}
