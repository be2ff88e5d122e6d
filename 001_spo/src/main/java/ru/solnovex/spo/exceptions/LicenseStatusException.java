/*
 * Unchecked exception carrying a LicenseKeyStatus that getLicenseStatus returns. It does not
 * extend LicenseException, so handlers for that type do not catch it.
 */
package ru.solnovex.spo.exceptions;

import ru.solnovex.spo.licensing.primitives.LicenseKeyStatus;

public class LicenseStatusException extends RuntimeException {

    private final LicenseKeyStatus licenseStatus;

    public LicenseStatusException(final LicenseKeyStatus licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public LicenseKeyStatus getLicenseStatus() {
        return licenseStatus;
    }

}
