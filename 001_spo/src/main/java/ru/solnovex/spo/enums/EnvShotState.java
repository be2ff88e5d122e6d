/*
 * Lists the states of an environment shot and parses the text stored in the database back into a
 * state.
 */
package ru.solnovex.spo.enums;

import java.util.Objects;

import ru.solnovex.spo.exceptions.EnvShotStateNotFoundException;

public enum EnvShotState {
    WAITING,
    SUCCESS,
    COPY,
    ERROR,
    NOT_REQUIRED,
    DELETED;


    /**
     * Parsing matches exact, case-sensitive constant names. Null, blank and unknown text all raise
     * EnvShotStateNotFoundException.
     */
    public static EnvShotState fromDBValue(String state) {
        if (Objects.isNull(state) || state.isBlank()){
            throw new EnvShotStateNotFoundException("null or empty state");
        }
        try {
            return valueOf(state);
        } catch (IllegalArgumentException e) {
            throw new EnvShotStateNotFoundException(state);
        }

    }

}
