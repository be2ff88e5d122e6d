/*
 * Unchecked base for licensing errors, built only from a message the caller supplies.
 */
package ru.solnovex.spo.exceptions;

public class LicenseException extends RuntimeException{

    public LicenseException(String message) {
        super(message);
    }
}
