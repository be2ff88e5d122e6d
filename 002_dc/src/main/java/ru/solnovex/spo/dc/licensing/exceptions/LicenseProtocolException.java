/*
 * Message-only subtype of LicenseException, so handlers for the parent also catch it.
 */
package ru.solnovex.spo.dc.licensing.exceptions;

public class LicenseProtocolException extends LicenseException {

    public LicenseProtocolException(String string) {
        super(string);
    }

}
