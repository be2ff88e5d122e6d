/*
 * Throttles per-camera download tasks. Each call first reaps finished tasks, then waits while the
 * number in flight reaches the configured batch size, then starts at most one new task for a
 * camera that has none running. Three collections share the bookkeeping: the pending futures, a
 * map from each future to its camera uid, and the set of busy uids. All three are filled together
 * when a task starts, and a future found done or cancelled is dropped and its uid released.
 */
package ru.solnovex.spo.downloader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.primitives.UsbCamera;

@Component
@RequiredArgsConstructor
public class AsyncDownloadManager {
  private static final Logger log = LoggerFactory.getLogger(AsyncDownloadManager.class);

  private boolean stopping = false;
  private final Set<String> cameras = new HashSet<>();
  private final Set<Future<String>> downloads = new HashSet<>();
  private final Map<Future<String>, String> futureCameras = new HashMap<>();

  private final AsyncDownloader asyncDownloader;

  public void downloadFile(UsbCamera cam, String dst, boolean dryRun) {
    checkCompletion();

    final Integer batchSize = StaticConfig.IMPORT_CAMERA_BATCH_SIZE;

    // Polls every 50 ms. With a batch size of 3 and three tasks pending, the caller blocks here
    // until one finishes, the stop flag is set or the thread is interrupted.
    while (downloads.size() >= batchSize) {
      if (shouldExit()) return;
      checkCompletion();
    }

    if (stopping) return;

    if (downloads.size() < batchSize) {
      // A camera with a task still running is skipped, so one camera does not get two downloads at
      // once.
      if (cameras.contains(cam.getUid())) return;

      final Future<String> future = asyncDownloader.downloadFile(cam, dst, dryRun);

      downloads.add(future);
      futureCameras.put(future, cam.getUid());
      cameras.add(cam.getUid());
    }
  }

  private void checkCompletion() {
    Future<String> future;
    final Iterator<Future<String>> iterator = downloads.iterator();

    // Removal goes through the iterator so the set can shrink during the walk without a
    // ConcurrentModificationException.
    while (iterator.hasNext()) {
      future = iterator.next();
      handleFuture(future, iterator);
    }
  }

  private void handleFuture(Future<String> future, Iterator iterator) {
    if (future.isCancelled()) {
      iterator.remove();
      cameras.remove(futureCameras.remove(future));
      log.error("Internal error: async download task was cancelled");
      return;
    }

    if (future.isDone()) {
      iterator.remove();
      final String uid = futureCameras.remove(future);

      try {
        // The uid released comes from the task result. If get fails, the uid recorded at start is
        // released instead, so the camera can be started again.
        String camUid = future.get(10, TimeUnit.SECONDS);
        cameras.remove(camUid);
      } catch (Exception e) {
        cameras.remove(uid);
        log.error("Internal error: camUid = future.get() failed", e);
      }
    }
  }

  private boolean shouldExit() {
    if (stopping) return true;

    try {
      Thread.sleep(50L);

    } catch (InterruptedException e) {
      return true;
    }

    return false;
  }

  /**
   * Set when Spring destroys the bean, which makes a waiting downloadFile return without starting
   * its task.
   */
  @PreDestroy
  private void kill() {
    stopping = true;
  }
}
