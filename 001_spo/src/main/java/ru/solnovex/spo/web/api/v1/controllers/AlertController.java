/*
 * REST endpoints for the terminal alert state, both delegating to the shared AlertSoundService
 * bean. A GET on the base path reports the current alert flag wrapped in AlertFlagDto, and a GET
 * on /disable calls stop on the service and answers 200.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.services.AlertSoundService;
import ru.solnovex.spo.web.api.v1.dto.AlertFlagDto;

@RestController
@RequestMapping("/spo-web/api/v1/alert")
@Tag(name = "Состояние тревоги терминала")
public class AlertController {

    private final AlertSoundService alertSoundBean;

    @GetMapping
    @Operation(summary = "Получение информации о состоянии тревоги терминала")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<AlertFlagDto> getAlert() {
        // Reads isAlert at request time, so each call reflects the service's current state.
        return ResponseEntity.ok(new AlertFlagDto(alertSoundBean.isAlert()));
    }

    @GetMapping("/disable")
    @Operation(summary = "Отключение сигнала тревоги")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<HttpStatus> stopAlertSound() {
        // The handler returns 200 after stop returns; an exception from stop is not caught here
        // and propagates.
        alertSoundBean.stop();
        return new ResponseEntity<>(HttpStatus.OK);
    }

    public AlertController(final AlertSoundService alertSoundBean) {
        this.alertSoundBean = alertSoundBean;
    }
}
