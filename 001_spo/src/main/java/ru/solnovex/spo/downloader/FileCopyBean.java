/*
 * Offers asynchronous file operations (copying, deleting and cancelling a running task), each
 * running on a background thread. Copy and delete return a Future so callers can wait on them or
 * cancel them later. A failed cancellation is logged to the camera's slot logger instead of being
 * thrown.
 */
package ru.solnovex.spo.downloader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Future;

import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.UsbCamera;

@Component
public class FileCopyBean {
  @Async
  public Future<Boolean> copy(Path entry, Path absolutePath) throws IOException {
    // REPLACE_EXISTING overwrites a target that is already present instead of failing.
    Files.copy(entry, absolutePath, StandardCopyOption.REPLACE_EXISTING);
    return new AsyncResult<>(true);
  }

  @Async
  public void cancelTask(Future<Boolean> future, UsbCamera cam) {
    try {
      // Passing true allows the thread running the task to be interrupted.
      future.cancel(true);
    } catch (Exception e) {
      SlotLoggerFactory.get(cam).error("Task cancellation failed", e);
    }
  }

  @Async
  public Future<Boolean> deleteFile(Path entry) throws IOException {
    // A file that is already absent is not treated as an error.
    Files.deleteIfExists(entry);
    return new AsyncResult<>(true);
  }
}
