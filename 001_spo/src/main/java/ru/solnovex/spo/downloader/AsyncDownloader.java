/*
 * Runs one camera file download on a background thread inside its own new transaction. Prototype
 * scope gives each injection point a separate instance. The method asks the factory bean for a
 * downloader matching the camera and, when one exists, hands it the camera, destination and
 * dry-run flag.
 */
package ru.solnovex.spo.downloader;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import java.util.concurrent.Future;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.primitives.UsbCamera;

@Component
@Scope(value = SCOPE_PROTOTYPE)
@RequiredArgsConstructor
public class AsyncDownloader {
  private final FileDownloaderFactoryBean fileDownloaderFactoryBean;

  @Async
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public Future<String> downloadFile(UsbCamera cam, String dst, boolean dryRun) {
    IFileDownloader downloader = fileDownloaderFactoryBean.getDownloader(cam);
    // When no downloader suits the camera, the download is skipped, yet the future still completes
    // normally.
    if(null != downloader) {
      downloader.doDownload(cam, dst, dryRun);
    }

    // Callers learn only which camera finished, via its UID, not whether the download succeeded.
    return new AsyncResult<>(cam.getUid());
  }

}
