/*
 * Unchecked exception whose message states the allowed range of 1 to 5 and appends the rejected
 * count.
 */
package ru.solnovex.spo.exceptions;

public class EnvShotImageCountValidationException extends RuntimeException {
    private static final String MESSAGE = "Число снимков обстановки должно быть от 1 до 5: ";

    public EnvShotImageCountValidationException(Integer count) {
        super(MESSAGE + count);
    }
}
