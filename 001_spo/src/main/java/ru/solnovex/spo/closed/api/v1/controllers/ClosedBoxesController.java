/*
 * Gives the data-centre side a POST endpoint that returns the current box information. It takes no
 * request body. The whole response is built by the injected box DTO helper, and this controller
 * only wraps it in a 200 reply.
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

import ru.solnovex.spo.web.api.v1.dto.BoxesDto;
import ru.solnovex.spo.web.api.v1.toolbox.BoxDtoHelper;

@RestController
@Tag(name = "Контроллер ящиков для ЦОД")
@RequestMapping("/spo/closed/api/v1/boxes")
public class ClosedBoxesController {

    private static final Logger log = LoggerFactory.getLogger(ClosedBoxesController.class);
    private final BoxDtoHelper boxDtoHelper;

    @PostMapping
    @Operation(summary = "Получение информации по ящикам")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<BoxesDto> getBoxes() {
        // There is no error mapping here, so any exception from the helper propagates to Spring's
        // default handling instead of becoming a chosen status.
        return  ResponseEntity.ok(boxDtoHelper.makeBoxes());
    }

    public ClosedBoxesController(final BoxDtoHelper boxDtoHelper) {
        this.boxDtoHelper = boxDtoHelper;
    }
}
