/*
 * Unchecked license error carrying a text message, thrown when writing key files fails.
 */
package ru.solnovex.spo.dc.licensing.exceptions;

public class LicenseException extends RuntimeException {

    public LicenseException(String string) {
        super(string);
    }

}
