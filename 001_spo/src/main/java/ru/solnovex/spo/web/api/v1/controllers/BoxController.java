/*
 * Serves the box REST endpoints under /spo-web/api/v1/boxes: listing boxes and box types, opening
 * locks, and reporting the electromagnetic lock controller's state. Each handler delegates to the
 * box, box-type or lock services and wraps the result in a ResponseEntity. Opening a lock needs
 * the ADMINISTRATOR role, and a path id of -1 means every lock. When the lock service reports
 * failure or an unknown box, the response is 409 with an ErrorMessageDto carrying an error code.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.crm.model.Box;
import ru.solnovex.spo.crm.service.BoxControlService;
import ru.solnovex.spo.crm.service.BoxTypeControlService;
import ru.solnovex.spo.exceptions.BoxNotFoundException;
import ru.solnovex.spo.primitives.LockStates;
import ru.solnovex.spo.services.LocksService;
import ru.solnovex.spo.web.api.v1.dto.BoxTypesDto;
import ru.solnovex.spo.web.api.v1.dto.BoxesDto;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.responses.BoxTypeDto;
import ru.solnovex.spo.web.api.v1.dto.responses.LockDto;
import ru.solnovex.spo.web.api.v1.dto.responses.LockStatesDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;
import ru.solnovex.spo.web.api.v1.toolbox.BoxDtoHelper;

@RestController
@Tag(name = "Операции с ящиками")
@RequestMapping("/spo-web/api/v1/boxes")
@RequiredArgsConstructor
public class BoxController {
    private final static Logger log = LoggerFactory.getLogger(BoxController.class);

    private final LocksService locksService;
    private final BoxDtoHelper boxDtoHelper;
    private final BoxControlService boxControlService;
    private final BoxTypeControlService boxTypeControlService;


    @GetMapping
    @Operation(summary = "Получение информации по ящикам")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<BoxesDto> getBoxes() {
        // The DTO is built entirely by BoxDtoHelper, so this endpoint adds no filtering of its
        // own.
        return ResponseEntity.ok(boxDtoHelper.makeBoxes());
    }

    @GetMapping("/types")
    @Operation(summary = "Получение возможных типов ящиков")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<BoxTypesDto> getBoxTypes() {
        return ResponseEntity.ok(makeBoxTypes());
    }

    @PostMapping("/{id}")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Открытие ящика")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Не найден ящик"),
            @ApiResponse(responseCode = "409", description = "Ошибка при открытии ящика"),
    })
    public ResponseEntity<?> openBox(@PathVariable Long id) {
        // id -1 opens every lock
        if (id == -1L) {
            return openAllLocks();
        }
        return openSingleLock(id);
    }

    @GetMapping("/locks")
    @Operation(summary = "Получение состояния контроллера ЭМ замков")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<LockStatesDto> getLocksControllerState() {
        return ResponseEntity.ok(makeLockControllerDto());
    }

    private ResponseEntity<?> openAllLocks() {
        // The service reports success as a boolean, so a false result gives no detail beyond the
        // generic controller-connection error code.
        if (locksService.openAllLocks()) {
            return new ResponseEntity<>(HttpStatus.OK);
        }
        return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.LOCK_CONTROLLER_CONNECTION_ERROR), HttpStatus.CONFLICT);
    }

    private ResponseEntity<?> openSingleLock(Long boxNumber) {
        try {
            // A false result means the box exists but the controller did not confirm the open, so
            // it gets the connection error code rather than BOX_NOT_FOUND.
            if (locksService.openLockByBoxNumber(boxNumber)) {
                return new ResponseEntity<>(HttpStatus.OK);
            }
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.LOCK_CONTROLLER_CONNECTION_ERROR), HttpStatus.CONFLICT);
        } catch (BoxNotFoundException ex) {
            // An unknown box number is logged with its stack trace and answered with BOX_NOT_FOUND
            // under status CONFLICT.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.BOX_NOT_FOUND), HttpStatus.CONFLICT);
        }
    }

    private BoxTypesDto makeBoxTypes() {
        // Each box-type entity is mapped through the BoxTypeDto constructor; with no types stored,
        // the wrapper holds an empty list.
        return new BoxTypesDto(boxTypeControlService.findAll().stream().map(BoxTypeDto::new).collect(Collectors.toList()));
    }

    private LockStatesDto makeLockControllerDto() {
        LockStates lockStates = locksService.getLockStates();
        // Only the box numbers are kept, so each lock index can be checked for whether some box
        // uses it.
        var boxNumbers = boxControlService.getBoxes().values().stream()
                .map(Box::getBoxNumber)
                .toList();
        List<LockDto> locks = new ArrayList<>();

        // Every lock index from 0 to MAX_LOCKS - 1 gets an entry, whether or not a box is assigned
        // to it.
        for(int i = 0; i < LockStates.MAX_LOCKS; i++) {
            // The cast to long is needed because boxNumbers holds Long values, and contains with a
            // boxed Integer would never match. With boxes numbered 1 and 3, only locks 1 and 3 are
            // marked enabled.
            Boolean enabled = boxNumbers.contains((long)i);
            locks.add(new LockDto(i,
                    enabled,
                    lockStates.getState(i)));
        }
        // The raw controller states are sent together with the per-lock list.
        return new LockStatesDto(lockStates, locks);
    }

}
