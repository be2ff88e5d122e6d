/*
 * Turns exceptions raised in controllers into error bodies with HTTP statuses: three
 * rule-violation exceptions map to 409 Conflict, and a missing entity maps to 404 Not Found. Both
 * handlers share one helper that logs the exception and wraps its message.
 */
package ru.solnovex.spo.web.api.v1.errors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import ru.solnovex.spo.exceptions.BackupVersionMustBeCorrectException;
import ru.solnovex.spo.exceptions.EntityNotFoundException;
import ru.solnovex.spo.exceptions.NoKioskUserException;
import ru.solnovex.spo.exceptions.SlotsMustBeEmptyException;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;

@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ResponseStatus(HttpStatus.CONFLICT)
    @ExceptionHandler({NoKioskUserException.class, SlotsMustBeEmptyException.class,
            BackupVersionMustBeCorrectException.class})
    public ErrorMessageDto handleSeveralRuntimeExceptions(RuntimeException exception) {
        return createErrorMessage(exception);
    }

    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ExceptionHandler(EntityNotFoundException.class)
    public ErrorMessageDto handleEntityNotFoundException(EntityNotFoundException exception) {
        return createErrorMessage(exception);
    }

    private ErrorMessageDto createErrorMessage(Exception e) {
        // Logs only toString (class and message), not the stack trace; a null message goes into
        // the DTO unchanged.
        log.error(e.toString());
        return new ErrorMessageDto(e.getMessage());
    }

}
