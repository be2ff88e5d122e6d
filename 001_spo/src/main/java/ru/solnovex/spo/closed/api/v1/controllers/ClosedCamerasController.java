/*
 * Gives the data-centre side a POST endpoint at /state that reports camera states. No body is
 * read. The state DTO comes entirely from the injected camera helper and is always returned with
 * status 200 when the helper returns normally.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.web.api.v1.dto.CamerasStateDto;
import ru.solnovex.spo.web.api.v1.toolbox.CamerasDtoHelper;

@RestController
@Tag(name = "Контроллер камер для ЦОД")
@RequestMapping("/spo/closed/api/v1/cameras")
public class ClosedCamerasController {

    private static final Logger log = LoggerFactory.getLogger(ClosedCamerasController.class);
    private final CamerasDtoHelper camerasDtoHelper;

    @PostMapping(value = "/state")
    @Operation(summary = "Получение состояния камер")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<CamerasStateDto> camerasStates() {
        // Built with an explicit HttpStatus.OK, which is equivalent to ResponseEntity.ok; no other
        // status is produced by this method.
        return new ResponseEntity<>(camerasDtoHelper.makeCamerasStatesDto(), HttpStatus.OK);
    }

    public ClosedCamerasController(final CamerasDtoHelper camerasDtoHelper) {
        this.camerasDtoHelper = camerasDtoHelper;
    }
}
