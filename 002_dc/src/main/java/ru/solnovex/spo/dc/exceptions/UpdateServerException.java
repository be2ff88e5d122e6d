/*
 * Unchecked exception with a fixed message about the update server connection. It takes no
 * arguments and carries no cause.
 */
package ru.solnovex.spo.dc.exceptions;

public class UpdateServerException extends RuntimeException {

    private static final String MESSAGE = "Ошибка связи с сервером обновлений";

    public UpdateServerException() {
        super(MESSAGE);
    }
}
