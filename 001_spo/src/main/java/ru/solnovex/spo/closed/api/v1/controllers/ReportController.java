/*
 * Maps GET requests on the closed reports path to a method that answers with only a status. It
 * reads no input and calls no other component.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "Контроллер отчётов")
@RequestMapping("/spo/closed/api/v1/reports")
public class ReportController {
    private static final Logger log = LoggerFactory.getLogger(ReportController.class);

    @GetMapping
    @Operation(summary = "Получение отчёта")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<HttpStatus> getReport() {
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
