/*
 * Turns the local license info into response DTOs; makeLicenseWithMacs reuses makeLicense and adds
 * the MAC list from licensingUtils.getAllMacs().
 */
package ru.solnovex.spo.dc.web.api.v1.dto.toolbox;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.licensing.LicensingUtils;
import ru.solnovex.spo.dc.licensing.LocalLicenseBean;
import ru.solnovex.spo.dc.web.api.v1.dto.LicenseInfoDto;
import ru.solnovex.spo.dc.web.api.v1.dto.LicenseWithMacsDto;

@Component
public class LicenseDtoHelper {
    private final LocalLicenseBean localLicenseBean;
    private final LicensingUtils licensingUtils;

    public LicenseInfoDto makeLicense() {
	return new LicenseInfoDto(localLicenseBean.getLicenseInfo());
    }

    public LicenseWithMacsDto makeLicenseWithMacs() {
	// The license part comes from a call to makeLicense, so both methods read
	// localLicenseBean.getLicenseInfo() at call time and build it the same way.
	return new LicenseWithMacsDto(makeLicense(), licensingUtils.getAllMacs());
    }

    public LicenseDtoHelper(final LocalLicenseBean localLicenseBean, final LicensingUtils licensingUtils) {
	this.localLicenseBean = localLicenseBean;
	this.licensingUtils = licensingUtils;
    }
}
