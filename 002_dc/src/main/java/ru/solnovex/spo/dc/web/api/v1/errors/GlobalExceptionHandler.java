/*
 * Turns a PossibleProblemWithStorageException into an HTTP response after checking whether the
 * configured storage root is still reachable. The check runs as a task on the injected
 * single-thread executor and is given one second; a slow or failing check counts as the storage
 * being offline.
 */
package ru.solnovex.spo.dc.web.api.v1.errors;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.exceptions.PossibleProblemWithStorageException;
import ru.solnovex.spo.dc.toolbox.SingleThreadExecutor;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;

@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    private final SettingsControlServiceImpl settingsControlService;

    private final SingleThreadExecutor singleThreadExecutor;

    public GlobalExceptionHandler(
            final SettingsControlServiceImpl settingsControlService,
            final SingleThreadExecutor singleThreadExecutor) {
        this.settingsControlService = settingsControlService;
        this.singleThreadExecutor = singleThreadExecutor;
    }

    @ExceptionHandler(PossibleProblemWithStorageException.class)
    public ResponseEntity<ErrorMessageDto> handlePossibleProblemWithStorageException() {
        boolean isDriveOffline;
        Future<Boolean> future = singleThreadExecutor.submit(isDriveOfflineAsTask());
        try {
            // A timeout, interruption or exception from the task is caught below and treated as
            // offline, so the client gets 503 instead of waiting.
            isDriveOffline = future.get(1, TimeUnit.SECONDS);
        }
        catch (Exception e) {
            isDriveOffline = true;
        }
        finally {
            // Requests cancellation with interruption in every case; for a task that already
            // finished this has no effect.
            future.cancel(true);
        }
        // Only an offline result yields 503 with the STORAGE_ERROR code; if the root is present
        // the exception is answered with an empty 500.
        if (isDriveOffline) {
            log.error("Возникла проблема с хранилищем.");
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.STORAGE_ERROR), HttpStatus.SERVICE_UNAVAILABLE);
        }
        else {
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    private Callable<Boolean> isDriveOfflineAsTask() {
        return () -> {
            try {
                // Any failure reading settings or parsing the path also counts as offline; a
                // storage root pointing at a regular file exists but is not a directory, so the
                // task returns true.
                Path storageRootPath = Paths.get(settingsControlService.getSettings().getStorageRoot());
                return !(Files.exists(storageRootPath) && Files.isDirectory(storageRootPath));
            } catch (Exception e) {
                return true;
            }
        };
    }
}
