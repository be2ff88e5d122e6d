/*
 * Moves video files off a USB camera's storage into the local storage root, at most one file per
 * doDownload call. The first call counts the allowed files under the camera's resolved root and
 * stores the total in the camera's download info. Later calls walk the tree, copy the first
 * allowed file not marked failed, save its database record, optionally extract a GPS track, and
 * delete the source so the next call finds the next file. Once nothing is left to copy the
 * download is marked completed. Copy and delete run as futures with timeouts, and failures raise
 * events and add the file to the failed set.
 */
package ru.solnovex.spo.downloader;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.RequiredArgsConstructor;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.camera.CameraFactory;
import ru.solnovex.spo.cleaner.StorageCleanerImpl;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.gps.GpsExtractor;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.DownloadInfo;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.services.CamFileSaver;
import ru.solnovex.spo.toolbox.ExtUtils;
import ru.solnovex.spo.toolbox.FileHelper;

@Scope(value = SCOPE_PROTOTYPE)
@Component
@RequiredArgsConstructor
public class UsbFileDownloader implements IFileDownloader {
  private static final Logger log = LoggerFactory.getLogger(UsbFileDownloader.class);

  /**
   * Seconds to wait for one copy or delete future before it is cancelled and the failure rethrown.
   */
  private static final long COPY_FILE_TIMEOUT = 300L;
  private static final long DELETE_FILE_TIMEOUT = 120L;

  private final ExtUtils extUtils;
  private final FileHelper fileHelper;
  private final GpsExtractor gpsExtractor;
  private final FileCopyBean fileCopyBean;
  private final CamFileSaver camFileSaver;
  private final EventsFactory eventsFactory;
  private final CameraFactory cameraFactory;
  private final StorageCleanerImpl storageCleanerBean;
  private final CameraControlService cameraControlService;

  /**
   * Returns true while work goes on or ends normally, and false on a missing storage path or
   * errors. With 3 counted files and none failed, each of the first three calls copies one file
   * and returns true; the fourth finds nothing to copy, marks the info completed and returns true.
   */
  public boolean doDownload(UsbCamera cam, String dst, boolean dryRun) {
    final String basePathStr = cam.getStoragePath();
    if (null == basePathStr) {
      return false;
    }

    final Path root = cameraFactory.resolvePath(cam, Paths.get(basePathStr));

    // check for counting files error
    boolean hasErrors = checkCountFilesError(cam, root);

    final DownloadInfo info = cam.getDownloadInfo();
    if (null == info || !info.isCompleted()) {
      // Copying is tried only while some counted files are not marked failed. With 2 counted and 2
      // failed it is skipped and the download is closed as completed.
      if (null != info && info.getTotalFiles() > info.getFailedFiles().size()) {
        try {
          if (copyOneFile(root, dst, dryRun, cam)) {
            return true;
          }
        } catch (Exception e) {
          log.error("Downloading failed:", e);
          hasErrors = true;
        }
      }

      // With no errors, info is non-null here, because checkCountFilesError creates it whenever
      // counting succeeds and reports an error otherwise.
      if (!hasErrors) {
        // чистим камеру от принудительно назначенных данных о людях
        if (!info.isCompleted()) {
          Camera dbc = cam.getCamera();
          if (null != dbc && !cameraControlService.isPreventClearAssign(dbc)) {
            cam.setCamera(cameraControlService.clearCameraData(cam));
          }

          // A camera with any file that could not be copied ends as invalid even though its
          // download is closed.
          if (!info.getFailedFiles().isEmpty()) {
            cam.setValid(false);
          }

          info.setCompleted(true);
        }

        return true;

      } else {
        cam.setValid(false);
        SlotLoggerFactory.get(cam).info("download error: {}", cam);
        return false;
      }
    }

    // For an already completed download this is true, since counting runs only when no download
    // info exists.
    return !hasErrors;
  }

  /**
   * Counts regular files with allowed extensions in the whole tree under root. A missing root
   * counts as 0, and directory read errors propagate so the caller can retry.
   */
  private int countFiles(Path root) throws Exception {
    int totalFiles = 0;

    if (!Files.exists(root)) {
      return totalFiles;
    }

    try (DirectoryStream<Path> stream = Files.newDirectoryStream(root)) {
      for (Path entry : stream) {
        if (Files.isRegularFile(entry) && extUtils.isAllowed(getExtension(entry))) {
          totalFiles++;
        }

        if (Files.isDirectory(entry)) {
          totalFiles += countFiles(entry.toAbsolutePath());
        }
      }
    }

    return totalFiles;
  }

  /**
   * Returns true once a file has been handled or the walk must stop, and false only when the whole
   * tree held nothing left to copy. A dry run returns true at the first allowed file without
   * copying it.
   */
  private boolean copyOneFile(Path root, String dst, boolean dryRun, UsbCamera usbCam) throws Exception {
    try {
      try (DirectoryStream<Path> stream = Files.newDirectoryStream(root)) {
        // only one file is handled per call
        for (Path entry : stream) {
          // copy file, if there's a match
          if (Files.isRegularFile(entry) && extUtils.isAllowed(getExtension(entry))) {
            if (!dryRun) {
              // stop when disk space can't be freed
              if (!tryToFreeDiskSpace(usbCam, entry)) {
                return true;
              }
            } else {
              return true;
            }

            // exclude download of failed files
            if (!usbCam.getDownloadInfo().getFailedFiles().contains(entry)) {
              // always return true, if success
              if (download(usbCam, entry, dst)) {
                return true;
              }
            }
          }

          // descend into subfolder and copy its first file
          if (Files.isDirectory(entry) && copyOneFile(entry.toAbsolutePath(), dst, dryRun, usbCam)) {
            return true;
          }
        }
      }
    } catch (NoSuchFileException e) {
      SlotLoggerFactory.get(usbCam).error("Directory not found", e);
      usbCam.setPossiblyRemoved(true);
      return true;
    } catch (IOException e) {
      SlotLoggerFactory.get(usbCam).error("Unexpected download error", e);
      return true;
    }

    return false;
  }

  /**
   * Runs only for a camera without download info. It makes up to 5 counting attempts, 2 s apart,
   * and returns true if all of them failed or the wait was interrupted. On success it stores a new
   * DownloadInfo holding the total.
   */
  private boolean checkCountFilesError(UsbCamera cam, Path root) {
    boolean errors = false;

    if (null == cam.getDownloadInfo()) {
      SlotLoggerFactory.get(cam).info("Resolved root folder: {}", root.toString());

      int totalFiles = 0;
      for (int i = 0; i < 5; i++) {
        // Reset on each attempt, so a failed try followed by a successful one reports no error.
        errors = false;
        try {
          totalFiles = countFiles(root);
          break;

        } catch (Exception e) {
          SlotLoggerFactory.get(cam).error("File counting error", e);
          errors = true;

          try {
            Thread.sleep(2000L);
          } catch (InterruptedException ex) {
            break;
          }
        }
      }

      if (!errors) {
        DownloadInfo downloadInfo = new DownloadInfo(totalFiles);
        cam.setDownloadInfo(downloadInfo);
      }
    }

    return errors;
  }

  private boolean tryToFreeDiskSpace(UsbCamera cam, Path entry) {
    // The file's length in bytes is the space asked of the cleaner; File.length gives 0 for a file
    // that does not exist.
    File file = new File(entry.toString());
    if (!storageCleanerBean.tryToFreeDiskSpace(file.length())) {
      SlotLoggerFactory.get(cam).warn("Unable to free disk space");
      return false;
    }
    return true;
  }

  /**
   * Steps run in a fixed order: destination path, parent directories, copy, database record,
   * copied count, optional GPS extraction, then deletion of the source. Any of the listed
   * exceptions adds the entry to the failed set and is rethrown. The in-progress flag is cleared
   * by the finally block in every case.
   */
  private boolean download(UsbCamera cam, Path entry, String dst) throws Exception {
    Path dstPath;

    try {
      cam.getDownloadInfo().setInProgress(true);

      try {
        dstPath = fileHelper.makeDstFilePath(cam, entry);
      } catch (IOException e) {
        SlotLoggerFactory.get(cam).warn("Downloading {} failed", entry, e);
        createEventOnCopyFail(cam, entry);
        log.error("STORAGE: failed to COPY file: from {}, camera {}", entry, cam);
        throw e;
      }

      final Path absolutePath = Paths.get(dst).resolve(dstPath);

      SlotLoggerFactory.get(cam).info("Downloading {} to {} | {}", entry, dstPath, cam);
      SlotLoggerFactory.get(cam).info("Create dir: {}", absolutePath.getParent());
      Files.createDirectories(absolutePath.getParent());

      File file = new File(entry.toString());
      SlotLoggerFactory.get(cam).info("File size: {} byte(s), path: {}", file.length(), entry);
      SlotLoggerFactory.get(cam).info("Downloading...");

      // copyFile returns true or throws, so the source is deleted only after its copy and database
      // record exist. A deletion failure also puts the entry in the failed set.
      if (copyFile(cam, entry, absolutePath)) {
        CamFile camFile = camFileSaver.storeFileInfoInDb(cam, entry, dstPath, dst);
        cam.getDownloadInfo().incCopiedCount();

        if (extUtils.isAllowedToExtractGpsTrack(getExtension(entry))) {
          String gpsTrackFile = gpsExtractor.extract(cam, absolutePath.toString());

          // A null result from the extractor counts as a failed extraction and is raised as an
          // event carrying the camera's slot and operator.
          if (null == gpsTrackFile) {
            Camera camera = cameraControlService.findById(camFile.getCameraId());
            createEventOnGpsTrackExtractionFail(camFile, camera);
          }
        }
      }
      deleteFile(cam, entry);

      return true;
    } catch (IOException | InterruptedException | ExecutionException | TimeoutException ex) {
      SlotLoggerFactory.get(cam).error("Downloading {} failed", entry, ex);
      cam.getDownloadInfo().getFailedFiles().add(entry);
      throw ex;
    } finally {
      cam.getDownloadInfo().setInProgress(false);
    }
  }

  /**
   * Waits up to COPY_FILE_TIMEOUT seconds for the copy future. On any failure it raises a
   * copy-fail event, cancels the task if one was started and rethrows, so it never returns false.
   */
  private boolean copyFile(UsbCamera cam, Path entry, Path absolutePath) throws IOException, InterruptedException, ExecutionException, TimeoutException {
    Future<Boolean> future = null;

    try {
      SlotLoggerFactory.get(cam).info("Copying {} to {}", entry.toAbsolutePath(), absolutePath.toString());
      future = this.fileCopyBean.copy(entry, absolutePath);
      future.get(COPY_FILE_TIMEOUT, TimeUnit.SECONDS);

      return true;

    } catch (IOException | InterruptedException | ExecutionException | TimeoutException ex) {
      SlotLoggerFactory.get(cam).warn("Downloading {} failed", entry, ex);
      createEventOnCopyFail(cam, entry);
      log.error("STORAGE: failed to COPY file: from {} to {} camera {}", entry, absolutePath, cam);

      if (null != future) {
        fileCopyBean.cancelTask(future, cam);
      }

      throw ex;
    }
  }

  /**
   * Waits up to DELETE_FILE_TIMEOUT seconds for the delete future. On failure it raises a
   * delete-fail event, cancels the task if one was started and rethrows.
   */
  private void deleteFile(UsbCamera cam, Path entry) throws IOException, InterruptedException, ExecutionException, TimeoutException {
    Future<Boolean> future = null;

    try {
      future = this.fileCopyBean.deleteFile(entry);
      future.get(DELETE_FILE_TIMEOUT, TimeUnit.SECONDS);

    } catch (IOException | InterruptedException | ExecutionException | TimeoutException ex) {
      SlotLoggerFactory.get(cam).warn("Deleting {} failed", entry, ex);
      createEventOnDeleteFail(cam, entry);

      if (null != future) {
        fileCopyBean.cancelTask(future, cam);
      }

      throw ex;
    }
  }

  private String getExtension(Path path) {
    // Lower-cased so the extension checks treat "MP4" and "mp4" alike.
    return FilenameUtils.getExtension(path.toString()).toLowerCase();
  }

  private Event createEventOnGpsTrackExtractionFail(CamFile camFile, Camera camera) {
    return eventsFactory.createEvent(Events.ERR_GPS_TRACK_EXTRACTION_FAIL, camFile, buildGpsEventParams(camera));
  }

  private EventParams buildGpsEventParams(Camera camera) {
    return EventParams.builder()
      .slotId(camera.getSlotId())
      .operatorId(camera.getOperatorId())
      .build();
  }

  private Event createEventOnCopyFail(UsbCamera camera, Path entry) {
    return eventsFactory.createEvent(Events.ERR_COPY_FAIL, camera, buildEntryComment(entry));
  }

  private Event createEventOnDeleteFail(UsbCamera camera, Path entry) {
    return eventsFactory.createEvent(Events.ERR_DELETE_FAIL, camera, buildEntryComment(entry));
  }

  private EventParams buildEntryComment(Path entry) {
    return EventParams.builder().comment(entry.toString()).build();
  }
}
