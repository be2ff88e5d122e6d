/*
 * Unchecked exception whose message is a fixed prefix followed by the given code.
 */
package ru.solnovex.spo.exceptions;

public class CodeAlreadyExistsException extends RuntimeException {
    private static final String MESSAGE = "Код уже существует: ";

    public CodeAlreadyExistsException(String code) {
        super(MESSAGE + code);
    }
}
