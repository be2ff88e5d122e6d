/*
 * Serves GET /spo-web/api/v1/version, returning the version string obtained from the injected
 * VersionHandler wrapped in a VersionDto. The method carries no role annotation, unlike the user
 * endpoints.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.version.VersionHandler;
import ru.solnovex.spo.web.api.v1.dto.VersionDto;

/**
 * Контроллер для работы с версией системы
 */
@RestController
@Tag(name = "Операции с версией системы")
@RequestMapping("/spo-web/api/v1/version")
public class VersionController {

    private static final Logger log = LoggerFactory.getLogger(VersionController.class);

    private final VersionHandler versionHandler;

    /**
     * Возвращает версию системы
     *
     * @return версия системы
     */
    @GetMapping
    @Operation(summary = "Получение версии системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<VersionDto> getVersion() {
        // The handler is asked on every request; nothing is stored in the controller between
        // calls.
        return ResponseEntity.ok(new VersionDto(versionHandler.getVersion()));
    }

    /**
     * The single constructor lets Spring inject the version handler.
     */
    public VersionController(final VersionHandler versionHandler) {
        this.versionHandler = versionHandler;
    }
}
