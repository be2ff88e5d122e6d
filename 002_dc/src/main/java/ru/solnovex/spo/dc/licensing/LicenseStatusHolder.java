/*
 * Keeps one remote license status that other beans can read and replace, starting as
 * LS_NOT_CHECKED until something sets it.
 */
package ru.solnovex.spo.dc.licensing;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.licensing.primitives.RemoteLicenseStatus;

@Component
public class LicenseStatusHolder {
    private RemoteLicenseStatus licenseStatus;

    public RemoteLicenseStatus getLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(final RemoteLicenseStatus licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public LicenseStatusHolder() {
        this.licenseStatus = RemoteLicenseStatus.LS_NOT_CHECKED;
    }
}
