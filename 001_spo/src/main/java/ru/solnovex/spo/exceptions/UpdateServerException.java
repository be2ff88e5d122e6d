package ru.solnovex.spo.exceptions;

/**
 * Класс-исключение для ситуации, когда невозможно соединиться с сервером обновлений
 */
public class UpdateServerException extends RuntimeException {

    private static final String MESSAGE = "Ошибка связи с сервером обновлений";

    public UpdateServerException() {
        super(MESSAGE);
    }
}
