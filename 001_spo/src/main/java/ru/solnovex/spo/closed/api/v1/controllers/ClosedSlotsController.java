/*
 * Returns, on POST, the list of slots in use, built by SlotsDtoHelper and wrapped in a SlotsDto.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.web.api.v1.dto.SlotsDto;
import ru.solnovex.spo.web.api.v1.toolbox.SlotsDtoHelper;

@RestController
@Tag(name = "Контроллер слотов для ЦОД")
@RequestMapping("/spo/closed/api/v1/slots")
public class ClosedSlotsController {

    private static final Logger log = LoggerFactory.getLogger(ClosedSlotsController.class);

    private final SlotsDtoHelper slotsDtoHelper;

    @PostMapping
    @Operation(summary = "Получение информации по задействованным слотам")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<SlotsDto> getSlots() {
        // The list is rebuilt on each request, and with no error handling here any exception from
        // the helper propagates to the framework.
        return ResponseEntity.ok(
                new SlotsDto(slotsDtoHelper.makeSlotDtoList())
        );
    }

    /**
     * The helper is injected through the constructor and is the only dependency.
     */
    public ClosedSlotsController(final SlotsDtoHelper slotsDtoHelper) {
        this.slotsDtoHelper = slotsDtoHelper;
    }
}
