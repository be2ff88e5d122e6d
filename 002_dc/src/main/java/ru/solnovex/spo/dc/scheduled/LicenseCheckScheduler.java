/*
 * Every ten seconds, reads the local license key and records the license status in the shared
 * holder. With no key the status becomes not checked; a new key is sent to the license server
 * once, and the server's answer is stored.
 */
package ru.solnovex.spo.dc.scheduled;

import lombok.RequiredArgsConstructor;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.licensing.LicenseServerBean;
import ru.solnovex.spo.dc.licensing.LicenseStatusHolder;
import ru.solnovex.spo.dc.licensing.LocalLicenseBean;
import ru.solnovex.spo.dc.licensing.primitives.Key;
import ru.solnovex.spo.dc.licensing.primitives.RemoteLicenseStatus;

@Component
@RequiredArgsConstructor
public class LicenseCheckScheduler {
    private final LocalLicenseBean localLicenseBean;
    private final LicenseServerBean licenseServerBean;
    private final LicenseStatusHolder licenseStatusHolder;

    /**
     * Holds the last key the server answered for; it starts empty, so the first key found is
     * always checked.
     */
    private Key checkedKey = null;

    @Scheduled(fixedDelay = 10000)
    void executeLicenseChecking() {
        Key key = localLicenseBean.getLocalLicenseKey();
        if (null == key) {
            licenseStatusHolder.setLicenseStatus(RemoteLicenseStatus.LS_NOT_CHECKED);
            return;
        }

        // Skip the server round-trip for a key that was already checked
        if (key.equals(checkedKey)) {
            return;
        }

        // The key is remembered only after checkLicense returns, so if the server call throws, the
        // next run retries it.
        licenseStatusHolder.setLicenseStatus(licenseServerBean.checkLicense(key));
        checkedKey = key;
    }
}
