/*
 * Unchecked exception whose fixed message says a backup copy's version differs from the current
 * software version.
 */
package ru.solnovex.spo.exceptions;

public class BackupVersionMustBeCorrectException extends RuntimeException {
    private static final String message = "Версия резервной копии не совпадает с текущей версией СПО";
    public BackupVersionMustBeCorrectException() {
        super(message);
    }
}
