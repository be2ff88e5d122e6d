/*
 * Spring component that keeps one remote license status in a mutable field, which reads
 * LS_NOT_CHECKED until setLicenseStatus is first called.
 */
package ru.solnovex.spo.licensing;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.licensing.primitives.RemoteLicenseStatus;

@Component
public class LicenseStatusHolder {

    private RemoteLicenseStatus licenseStatus = RemoteLicenseStatus.LS_NOT_CHECKED;

    public RemoteLicenseStatus getLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(final RemoteLicenseStatus licenseStatus) {
        this.licenseStatus = licenseStatus;
    }
}
