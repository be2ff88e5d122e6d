/*
 * Unchecked exception whose message is the fixed MESSAGE prefix followed by the rejected port,
 * given as int or String.
 */
package ru.solnovex.spo.exceptions;

public class PortValidationException extends RuntimeException{
    private static final String MESSAGE = "Некорректный порт: ";

    public PortValidationException(int port) {
        super(MESSAGE + port);
    }

    public PortValidationException(String dcPort) {
        super(MESSAGE + dcPort);
    }

}
