/*
 * Unchecked exception that always carries the same fixed MESSAGE text.
 */
package ru.solnovex.spo.exceptions;

public class FormatNotAllowedException extends RuntimeException {
    private static final String MESSAGE  = "Форматирование запрещено";

    public FormatNotAllowedException() {
        super(MESSAGE);
    }
}
