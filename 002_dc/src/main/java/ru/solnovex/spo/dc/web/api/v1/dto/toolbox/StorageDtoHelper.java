/*
 * Builds the storage status DTO from the current settings, the disk figures the system service
 * reports for the configured storage root, and the daily cleaner's finished flag. A
 * storage-problem exception from the disk lookup is rethrown, while any other failure leaves the
 * disk figures at zero.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.toolbox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.constants.Constants;
import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.exceptions.PossibleProblemWithStorageException;
import ru.solnovex.spo.dc.scheduled.DailyStorageCleaner;
import ru.solnovex.spo.dc.storage.DiskSpaceInfo;
import ru.solnovex.spo.dc.system.SystemService;
import ru.solnovex.spo.dc.web.api.v1.dto.StorageDto;

@Component
public class StorageDtoHelper {
    private static final Logger log = LoggerFactory.getLogger(StorageDtoHelper.class);
    private final SystemService systemService;
    private final DailyStorageCleaner dailyStorageCleaner;
    private final SettingsControlServiceImpl settingsControlServiceImpl;

    public StorageDto makeStorageDto() {
	Settings settings = settingsControlServiceImpl.getSettings();
	// These stay zero when the disk lookup fails with an ordinary exception, so with a
	// non-negative minimum the response then raises the low-space alert.
	long freeDiskSpace = 0;
	long totalDiskSpace = 0;
	// минимальный объем свободного места задан в гигабайтах
	long minFreeSpace = settings.getStorageMinFreeSpace() * Constants.GIGABYTES_TO_BYTES;
	try {
	    DiskSpaceInfo diskSpaceInfo = systemService.getDiskSpaceInfo(settings.getStorageRoot());
	    totalDiskSpace = diskSpaceInfo.getTotal();
	    freeDiskSpace = diskSpaceInfo.getFree();
	} catch (Exception ex) {
	    // A storage-problem exception is logged without its stack and passed on, so no DTO is
	    // returned; other failures are logged in full and swallowed.
	    if (ex instanceof PossibleProblemWithStorageException) {
		log.error("Unable to examine disk space");
		throw ex;
	    } else
		log.error("Unable to examine disk space", ex);
	}

	// The alert is inclusive: with a 10 GB minimum and exactly 10 GB free, the check 10 <= 10
	// raises it.
	return new StorageDto().setTotal(totalDiskSpace).setFree(freeDiskSpace).setMinFreeSpace(minFreeSpace)
		.setLowDiskSpaceAlert(freeDiskSpace <= minFreeSpace)
		.setDailyStorageCleanupFinished(dailyStorageCleaner.isDailyStorageCleanupFinished());
    }

    public StorageDtoHelper(final SystemService systemService, final DailyStorageCleaner dailyStorageCleaner,
	    final SettingsControlServiceImpl settingsControlServiceImpl) {
	this.systemService = systemService;
	this.dailyStorageCleaner = dailyStorageCleaner;
	this.settingsControlServiceImpl = settingsControlServiceImpl;
    }
}
