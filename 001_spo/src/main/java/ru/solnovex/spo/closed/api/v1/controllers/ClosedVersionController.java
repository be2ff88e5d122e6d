/*
 * Serves the system version to remote data-center clients: a single POST endpoint asks
 * VersionHandler for the current version and returns it wrapped in a VersionDto with status 200.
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

import ru.solnovex.spo.version.VersionHandler;
import ru.solnovex.spo.web.api.v1.dto.VersionDto;

/**
 * Версия системы
 */
@RestController
@Tag(name = "Контроллер версии для ЦОД")
@RequestMapping("/spo/closed/api/v1/version")
public class ClosedVersionController {
	private static final Logger log = LoggerFactory.getLogger(ClosedVersionController.class);

	private final VersionHandler versionHandler;

	@PostMapping
	@Operation(summary = "Получение версии системы")
	@ApiResponse(responseCode = "200", description = "Успешное действие")
	public ResponseEntity<VersionDto> getVersion() {
		// No request body or parameters are read; the response depends only on what the injected
		// handler reports.
		return ResponseEntity.ok(new VersionDto(versionHandler.getVersion()));
	}

	/**
	 * The handler is supplied by constructor injection and kept in a final field.
	 */
	public ClosedVersionController(final VersionHandler versionHandler) {
		this.versionHandler = versionHandler;
	}
}
