/*
 * Every ten seconds after the previous run, checks the locally stored license key against the
 * license server and publishes the result in LicenseStatusHolder. A key goes to the server only
 * when it differs from the last key checked, so an unchanged key costs no server call.
 */
package ru.solnovex.spo.scheduled;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.licensing.LicenseServerBean;
import ru.solnovex.spo.licensing.LicenseStatusHolder;
import ru.solnovex.spo.licensing.LocalLicenseBean;
import ru.solnovex.spo.licensing.primitives.Key;
import ru.solnovex.spo.licensing.primitives.RemoteLicenseStatus;

@Component
public class LicenseCheckScheduler
{
    private final LocalLicenseBean localLicenseBean;
    private final LicenseServerBean licenseServerBean;
    private final LicenseStatusHolder licenseStatusHolder;
    /**
     * Last key whose check completed. It is null at start, so the first non-null key is always
     * checked.
     */
    private Key checkedKey = null;

    @Scheduled(fixedDelay = 10 * 1000L)
    void executeLicenseChecking()
    {
        Key key = localLicenseBean.getLocalLicenseKey();
        if (null == key)
        {
            // With no local key the status becomes LS_NOT_CHECKED without contacting the server.
            licenseStatusHolder.setLicenseStatus(RemoteLicenseStatus.LS_NOT_CHECKED);
            return;
        }
        if (key.equals(checkedKey))
            return;
        licenseStatusHolder.setLicenseStatus(licenseServerBean.checkLicenseKey(key));
        // Recorded only after checkLicenseKey returns, so a check that throws is retried on the
        // next run.
        checkedKey = key;
    }

    public LicenseCheckScheduler(final LocalLicenseBean localLicenseBean,
                                 final LicenseServerBean licenseServerBean,
                                 final LicenseStatusHolder licenseStatusHolder)
    {
        this.localLicenseBean = localLicenseBean;
        this.licenseServerBean = licenseServerBean;
        this.licenseStatusHolder = licenseStatusHolder;
    }
}
