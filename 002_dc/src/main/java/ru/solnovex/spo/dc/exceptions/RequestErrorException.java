/*
 * Unchecked exception whose message is a fixed prefix followed by the given detail.
 */
package ru.solnovex.spo.dc.exceptions;

public class RequestErrorException extends RuntimeException {

    private static final String MESSAGE = "Неверный запрос: ";

    public RequestErrorException(String msg) {
        super(MESSAGE + msg);
    }
}
