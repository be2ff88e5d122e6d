/*
 * Unchecked exception raised with the fixed MESSAGE constant and no details.
 */
package ru.solnovex.spo.exceptions;

public class BackupException extends RuntimeException {
    private static final String MESSAGE = "";

    public BackupException() {
        super(MESSAGE);
    }
}
