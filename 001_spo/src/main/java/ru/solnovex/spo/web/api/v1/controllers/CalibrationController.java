/*
 * Serves administrator-only REST endpoints to read, start and abort calibration. The read endpoint
 * takes the system status from StatusHolder. It asks CalibrationService for the progress counters
 * only while that status is CALIBRATION. The start and abort endpoints pass the work to
 * CalibrationService and turn each expected exception into an HTTP status, mostly 409 with an
 * ErrorMessageDto code.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.exceptions.BoxTypeNotFoundException;
import ru.solnovex.spo.exceptions.CalibrationException;
import ru.solnovex.spo.exceptions.ServerStatusException;
import ru.solnovex.spo.services.CalibrationService;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.web.api.v1.dto.BoxTypesIdsDto;
import ru.solnovex.spo.web.api.v1.dto.CalibrationDto;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

@RestController
@RequestMapping("/spo-web/api/v1/calibration")
@Tag(name = "Операции с калибровкой")
@RequiredArgsConstructor
public class CalibrationController {

    private static final Logger log = LoggerFactory.getLogger(CalibrationController.class);

    /**
     * Used only to decide whether a calibration is currently running; all other data comes from
     * calibrationService.
     */
    private final StatusHolder statusHolder;
    private final CalibrationService calibrationService;

    @GetMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Получение информации о калибровке")
    @ApiResponse(
            responseCode = "200",
            description = "Успешное действие"
    )
    public ResponseEntity<CalibrationDto> getCalibration() {
        // Always answers 200; whether calibration is running is reported inside the body, not
        // through the status code.
        return ResponseEntity.ok(makeCalibrationDto());
    }

    @PostMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Запуск калибровки")
    @ApiResponses({
            @ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"
            ),
            @ApiResponse(
                    responseCode = "404",
                    description = "Недопустимая конфигурация ящиков"
            ),
            @ApiResponse(
                    responseCode = "409",
                    description = "Операция запрещена. Выполняется другой процесс"
            )
    })
    public ResponseEntity<HttpStatus> startCalibration(@RequestBody BoxTypesIdsDto boxTypeDto) {
        try {
            // The box type ids from the request body are passed unchanged; checking them and
            // deciding whether a calibration may start happen inside the service.
            calibrationService.startCalibration(boxTypeDto.getBoxTypes());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (CalibrationException ex) {
            log.error(ex.toString(), ex);
            // Every CalibrationException is reported as CALIBRATION_IN_PROGRESS, whatever its
            // message says.
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.CALIBRATION_IN_PROGRESS), HttpStatus.CONFLICT);
        } catch (BoxTypeNotFoundException ex) {
            log.error(ex.toString(), ex);
            // An unknown box type is the only failure here answered with 404, and it returns no
            // error body.
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } catch (ServerStatusException ex) {
            log.error(ex.toString(), ex);
            // Unlike the other branches, the error code comes from the exception itself, so the
            // client sees the service's reason under a 409.
            return new ResponseEntity(new ErrorMessageDto(ex.getErrorCode()), HttpStatus.CONFLICT);
        }
    }

    @PatchMapping("/abort")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Прерывание калибровки")
    @ApiResponses({
            @ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"
            ),
            @ApiResponse(
                    responseCode = "409",
                    description = "Ошибка выполнения команды"
            )
    })
    public ResponseEntity<HttpStatus> abortCalibration() {
        try {
            calibrationService.abortCalibration();
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.ABORT_CALIBRATION_FAILED), HttpStatus.CONFLICT);
        }
    }

    private CalibrationDto makeCalibrationDto() {
        // The status is read once here; the counters below are then fetched with separate service
        // calls made after this check.
        boolean isInProgress = statusHolder.getSystemStatus() == SystemStatus.CALIBRATION;
        CalibrationDto calibrationDto = new CalibrationDto();
        calibrationDto.setInProgress(isInProgress);

        // When no calibration is running, only inProgress is set and the counter fields keep
        // whatever CalibrationDto starts with.
        if (isInProgress) {
            // The setters are chained, so each returns the same DTO; slotInBoxCount is filled from
            // getMaxNumberInBox.
            calibrationDto.setNextNumber(calibrationService.getNextNumber())
                    .setNextNumberInBox(calibrationService.getNextNumberInBox())
                    .setNextBoxNumber(calibrationService.getNextBoxNumber())
                    .setSlotInBoxCount(calibrationService.getMaxNumberInBox())
                    .setTotalBoxCount(calibrationService.getTotalBoxCount())
                    .setTotalCameraCount(calibrationService.getTotalCameraCount());
        }

        return calibrationDto;
    }

}
