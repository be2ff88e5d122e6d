/*
 * Lists slot information and lets administrators disable or enable a slot by number. The slot list
 * is built by SlotsDtoHelper and wrapped in a SlotsDto. The two state changes are delegated to
 * SlotControlService on the same /{slotNumber} path, with DELETE disabling and POST enabling.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.web.api.v1.dto.SlotsDto;
import ru.solnovex.spo.web.api.v1.toolbox.SlotsDtoHelper;

/**
 * Контроллер для получения информации
 * о задействованных слотах и управления ими.
 *
 */
@RestController
@RequestMapping("/spo-web/api/v1/slots")
@Tag(name = "Получение информации параметров слотов")
public class SlotController {

    /**
     * Used only by the two slot-changing handlers to record failures.
     */
    private static final Logger log = LoggerFactory.getLogger(SlotController.class);

    private final SlotsDtoHelper slotsDtoHelper;

    private final SlotControlService slotControlService;

    @GetMapping
    @Operation(summary = "Получение информации по задействованным слотам")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<SlotsDto> getSlots() {

        return ResponseEntity.ok(new SlotsDto(
                this.slotsDtoHelper.makeSlotDtoList()
        ));
    }

    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Отключение слота")
    @DeleteMapping("/{slotNumber}")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<HttpStatus> disableSlot(@PathVariable Long slotNumber) {

        // Every exception from the service, whatever its cause, becomes an empty 500. Only
        // ex.toString() is logged, so the stack trace is not recorded.
        try {
            this.slotControlService.disableSlot(slotNumber);
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception ex) {
            log.error(ex.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Включение слота")
    @PostMapping("/{slotNumber}")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<HttpStatus> enableSlot(@PathVariable Long slotNumber) {

        // Mirrors disableSlot: the slot number comes from the path, and any failure is logged as
        // its toString() and answered with an empty 500.
        try {
            this.slotControlService.enableSlot(slotNumber);
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception ex) {
            log.error(ex.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Both collaborators are injected once and held in final fields.
     */
    public SlotController(final SlotsDtoHelper slotsDtoHelper,
                          final SlotControlService slotControlService) {
        this.slotsDtoHelper = slotsDtoHelper;
        this.slotControlService = slotControlService;
    }
}
