/*
 * Subtype of LicenseException, so a handler that catches LicenseException also catches this.
 */
package ru.solnovex.spo.exceptions;

public class LicenseProtocolException extends LicenseException {

    public LicenseProtocolException(String message) {
        super(message);
    }

}
