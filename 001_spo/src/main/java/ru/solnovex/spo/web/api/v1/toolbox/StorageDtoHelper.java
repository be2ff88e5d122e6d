/*
 * Reports disk usage for the configured storage root to the web API, together with the configured
 * minimum free space in bytes, a low-space flag and whether the daily storage cleanup has
 * finished.
 */
package ru.solnovex.spo.web.api.v1.toolbox;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.primitives.DiskSpaceInfo;
import ru.solnovex.spo.scheduled.DailyStorageCleaner;
import ru.solnovex.spo.toolbox.SystemHelper;
import ru.solnovex.spo.web.api.v1.dto.StorageDto;

@Service
@AllArgsConstructor
public class StorageDtoHelper {
    private static final Logger log = LoggerFactory.getLogger(StorageDtoHelper.class);
    private final Config config;
    private final SystemHelper systemHelper;
    private final DailyStorageCleaner dailyStorageCleaner;

    public StorageDto makeStorageDto() {
        long freeDiskSpace = 0;
        long totalDiskSpace = 0;
        // setting is in gigabytes
        long minFreeSpace = config.getSettings().getStorageMinFreeSpace() * FileUtils.ONE_GB;
        // If reading disk info throws, the error is logged and total and free stay 0. The
        // low-space alert is then raised, because 0 is at most any non-negative minimum. For
        // example, a setting of 5 gives 5 × 1073741824 bytes.
        try {
            DiskSpaceInfo disk = systemHelper.getDiskSpaceInfo(config.getSettings().getStorageRoot());
            totalDiskSpace = disk.getTotal();
            freeDiskSpace = disk.getFree();
        } catch (Exception e) {
            log.error("Unable to examine disk space", e);
        }
        return new StorageDto()
                .setTotal(totalDiskSpace)
                .setFree(freeDiskSpace)
                .setMinFreeSpace(minFreeSpace)
                .setLowDiskSpaceAlert(freeDiskSpace <= minFreeSpace)
                .setDailyStorageCleanupFinished(dailyStorageCleaner.isDailyStorageCleanupFinished());
    }
}
