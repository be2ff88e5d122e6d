/*
 * Unchecked exception that carries a LicenseKeyStatus instead of a message; setLicense throws it
 * when an uploaded key fails its checks.
 */
package ru.solnovex.spo.dc.licensing.exceptions;

import lombok.Getter;
import ru.solnovex.spo.dc.licensing.primitives.LicenseKeyStatus;

@Getter
public class LicenseStatusException extends RuntimeException {

    private final LicenseKeyStatus licenseStatus;

    public LicenseStatusException(final LicenseKeyStatus licenseStatus) {
        this.licenseStatus = licenseStatus;
    }
}
