/*
 * Unchecked exception whose fixed message rejects a patronymic given without a first name.
 */
package ru.solnovex.spo.exceptions;

public class AdminPatronymicWithoutNameException extends RuntimeException {
    private static final String MESSAGE = "Не допускается Отчество без Имени. Заполните поле Имя";

    public AdminPatronymicWithoutNameException() {
        super(MESSAGE);
    }
}
