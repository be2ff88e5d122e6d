/*
 * Checked exception, so callers must catch or declare it; the message is optional.
 */
package ru.solnovex.spo.exceptions;

public class CalibrationException extends Exception{

    public CalibrationException(String message) {
        super(message);
    }

    public CalibrationException() {
    }
}
