/*
 * Fills two DTO shapes, the regular and the closed one, the same way from the status holder, the
 * local license check and a disk-space check. The disk check reads the settings on each call,
 * converts the gigabyte minimum to bytes and compares it with the free space of the storage root.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.toolbox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedSystemInfoDto;
import ru.solnovex.spo.dc.constants.Constants;
import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.exceptions.PossibleProblemWithStorageException;
import ru.solnovex.spo.dc.licensing.LocalLicenseBean;
import ru.solnovex.spo.dc.storage.DiskSpaceInfo;
import ru.solnovex.spo.dc.system.StatusHolder;
import ru.solnovex.spo.dc.system.SystemService;
import ru.solnovex.spo.dc.web.api.v1.dto.SystemInfoDto;

@Component
public class SystemDtoHelper {
    private static final Logger log = LoggerFactory.getLogger(SystemDtoHelper.class);
    private final StatusHolder statusHolder;
    private final SystemService systemService;
    private final LocalLicenseBean localLicenseBean;
    private final SettingsControlServiceImpl settingsControlServiceImpl;

    public SystemInfoDto makeSystemInfoDto() {
	// The license alert is the inverse of license validity, and the low-space alert runs a fresh
	// disk lookup on each call.
	return new SystemInfoDto().setSystemStatus(statusHolder.getSystemStatus())
		.setDataCenterConnectionStatus(statusHolder.getConnectionStatus())
		.setLicenseAlert(!localLicenseBean.isLicenseValid()).setLowDiskSpaceAlert(isLowDiskSpaceAlert());
    }

    public ClosedSystemInfoDto makeClosedSystemInfoDto() {
	return new ClosedSystemInfoDto().setSystemStatus(statusHolder.getSystemStatus())
		.setDataCenterConnectionStatus(statusHolder.getConnectionStatus())
		.setLicenseAlert(!localLicenseBean.isLicenseValid()).setLowDiskSpaceAlert(isLowDiskSpaceAlert());
    }

    private boolean isLowDiskSpaceAlert() {
	Settings settings = settingsControlServiceImpl.getSettings();
	// минимальный объем свободного места задан в гигабайтах
	long minFreeSpace = settings.getStorageMinFreeSpace() * Constants.GIGABYTES_TO_BYTES;
	try {
	    DiskSpaceInfo disk = systemService.getDiskSpaceInfo(settings.getStorageRoot());
	    // The comparison is strict: with a 10 GB minimum and exactly 10 GB free, no alert is
	    // raised, only once free space drops below the minimum.
	    return minFreeSpace > disk.getFree();
	} catch (Exception ex) {
	    // A storage-problem exception propagates after a short log, so neither DTO is built.
	    if (ex instanceof PossibleProblemWithStorageException) {
		log.error("Unable to examine disk space");
		throw ex;
	    } else
		log.error("Unable to examine disk space", ex);
	    // Any other lookup failure counts as low disk space, so the alert is shown.
	    return true;
	}
    }

    public SystemDtoHelper(final StatusHolder statusHolder, final SystemService systemService,
	    final LocalLicenseBean localLicenseBean, final SettingsControlServiceImpl settingsControlServiceImpl) {
	this.statusHolder = statusHolder;
	this.systemService = systemService;
	this.localLicenseBean = localLicenseBean;
	this.settingsControlServiceImpl = settingsControlServiceImpl;
    }
}
