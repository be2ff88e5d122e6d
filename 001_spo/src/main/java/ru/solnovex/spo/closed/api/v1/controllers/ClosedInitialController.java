/*
 * Exposes one POST endpoint that returns the system's start-up settings to a remote caller,
 * wrapping what Config holds at the moment of the call in a ClosedInitialSettingsDto.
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

import ru.solnovex.spo.closed.api.v1.dto.ClosedInitialSettingsDto;
import ru.solnovex.spo.config.Config;

@RestController
@RequestMapping("/spo/closed/api/v1/initial")
@Tag(name = "Стартовые параметры системы для ЦОД")
public class ClosedInitialController {
    private static final Logger log = LoggerFactory.getLogger(ClosedInitialController.class);

    private final Config config;

    @PostMapping("/settings")
    @Operation(summary = "Получение стартовых настроек системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<ClosedInitialSettingsDto> getInitialSettings() {
        // The DTO is built on each request with no caching; the request carries no body, so there
        // is no input to parse or reject.
        return ResponseEntity.ok(
                new ClosedInitialSettingsDto(config.getSettings())
        );
    }

    /**
     * Config is supplied by constructor injection and is the controller's only state.
     */
    public ClosedInitialController(final Config config) {
        this.config = config;
    }
}
