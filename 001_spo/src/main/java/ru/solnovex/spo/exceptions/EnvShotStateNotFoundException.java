/*
 * Unchecked exception whose message appends the unmatched env-shot state string to a fixed "state
 * not found" prefix.
 */
package ru.solnovex.spo.exceptions;

public class EnvShotStateNotFoundException extends RuntimeException {

    private static final String MESSAGE = "Состояние не найдено: ";

    public EnvShotStateNotFoundException(String envShotState) {
        super(MESSAGE + envShotState);
    }
}
