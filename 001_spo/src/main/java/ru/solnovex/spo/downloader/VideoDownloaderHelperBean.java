/*
 * Runs one download pass over the USB cameras once the camera watcher has finished warming up and
 * is not failed. It first checks free space on the storage root, raising an alert when space falls
 * below the configured minimum and a restore event when it recovers, and asks the storage cleaner
 * for room. If the system is working and the license is valid, every camera in storage mode is
 * handed to the download manager, which may block while its batch is full. The pass runs in a new
 * transaction.
 */
package ru.solnovex.spo.downloader;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.cleaner.StorageCleanerImpl;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.licensing.LocalLicenseBean;
import ru.solnovex.spo.primitives.DiskSpaceInfo;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.toolbox.SystemHelper;
import ru.solnovex.spo.usb.UsbCameraWatcherHelperBean;

@Component
@RequiredArgsConstructor
public class VideoDownloaderHelperBean {
  private static final Logger log = LoggerFactory.getLogger(VideoDownloaderHelperBean.class);

  private final Config config;
  private final StatusHolder statusHolder;
  private final SystemHelper systemHelper;
  private final EventsFactory eventsFactory;
  private final LocalLicenseBean localLicenseBean;
  private final StorageCleanerImpl storageCleanerBean;
  private final CameraControlService cameraControlService;
  private final AsyncDownloadManager asyncDownloadManager;
  private final UsbCameraWatcherHelperBean usbCameraWatcherHelperBean;

  /**
   * Latch that limits events to one STORAGE_ALERT per low-space period and one STORAGE_CLEARED
   * when that period ends.
   */
  private boolean wasDiskError = false;

  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void doDownload() {
    if (!isUsbCameraWatcherReady()) return;

    final String storageRoot = config.getSettings().getStorageRoot();
    // Space is checked before status and license, so alerts still fire while downloads are
    // blocked. Dry run is set only when space was low and the cleaner could not free it.
    boolean dryRun = cleanStorage(storageRoot);

    if (!canDownload())
      return;

    final Map<UsbCameraSource, UsbCamera> cameras = cameraControlService.getUsbCameras();
    for (UsbCamera usbCamera : cameras.values()) {
      if (!usbCamera.isStorageMode())
        continue;

      asyncDownloadManager.downloadFile(usbCamera, storageRoot, dryRun);
    }
  }

  private void alertStorage(final Long freeSpace, final Long minFreeSpace) {
    if (!wasDiskError) {
      createEventOnStorageAlert(freeSpace);
      log.error("LOW DISK SPACE: {} Gb, min: {} Gb", freeSpace, minFreeSpace);
      wasDiskError = true;
    }
  }

  private Event createEventOnStorageAlert(Long freeSpace) {
    return eventsFactory.createEvent(Events.STORAGE_ALERT, freeSpace);
  }

  private void restoreStorage(final Long freeSpace, final Long minFreeSpace) {
    if (wasDiskError) {
      createEventOnStorageRestore(freeSpace);
      log.info("disk space ok: {} Gb, min: {} Gb", freeSpace, minFreeSpace);
      wasDiskError = false;
    }
  }

  private Event createEventOnStorageRestore(Long freeSpace) {
    return eventsFactory.createEvent(Events.STORAGE_CLEARED, freeSpace);
  }

  private boolean isUsbCameraWatcherReady() {
    return this.usbCameraWatcherHelperBean.getWarmupRemainingTime() <= 0 && !this.usbCameraWatcherHelperBean.isFailedState();
  }

  private boolean canDownload() {
    return statusHolder.getSystemStatus() == SystemStatus.WORKING && localLicenseBean.isLicenseValid();
  }

  private long getFreeSpace(String storageRoot) {
    DiskSpaceInfo diskSpaceInfo = systemHelper.getDiskSpaceInfo(storageRoot);
    // Whole gigabytes, rounded down: 5.9 GB free becomes 5, which is below a minimum of 6.
    return diskSpaceInfo.getFree() / FileUtils.ONE_GB;
  }

  private boolean cleanStorage(String storageRoot) {
    final Long minFreeSpace = config.getSettings().getStorageMinFreeSpace();
    final long freeSpace = getFreeSpace(storageRoot);
    if (freeSpace < minFreeSpace) {
      alertStorage(freeSpace, minFreeSpace);
      // Asks the cleaner for 0 extra bytes. A false result makes this pass a dry run, in which
      // cameras are walked but no file is copied.
      return !storageCleanerBean.tryToFreeDiskSpace(0L);
    } else {
      restoreStorage(freeSpace, minFreeSpace);
      return false;
    }
  }
}
