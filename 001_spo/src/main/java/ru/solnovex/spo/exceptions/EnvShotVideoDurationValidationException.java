/*
 * Unchecked exception whose message states the allowed range of 5 to 10 seconds and appends the
 * rejected duration.
 */
package ru.solnovex.spo.exceptions;

public class EnvShotVideoDurationValidationException extends RuntimeException {
    private static final String MESSAGE = "Длительность видео снимка обстановки должна быть от 5 до 10 секунд: ";

    public EnvShotVideoDurationValidationException(Integer duration) {
        super(MESSAGE + duration);
    }
}
