/*
 * Exposes REST endpoints under /spo-web/api/v1/report for administrators and analysts. Two GET
 * endpoints list the descriptions of every report type and every ejection reason, read straight
 * from the enum constants. A POST endpoint passes the request body to ReportService and returns
 * the report it builds. The controller keeps no state between calls, so the endpoints can be
 * called in any order.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Arrays;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.reports.EjectionReason;
import ru.solnovex.spo.reports.ReportService;
import ru.solnovex.spo.reports.ReportType;
import ru.solnovex.spo.web.api.v1.dto.EjectionReasonDto;
import ru.solnovex.spo.web.api.v1.dto.ReportTypeDto;
import ru.solnovex.spo.web.api.v1.dto.requests.ReportRequestDto;
import ru.solnovex.spo.web.api.v1.dto.responses.ReportDto;

@AllArgsConstructor
@RestController
@RequestMapping("/spo-web/api/v1/report")
@Tag(name = "Контроллер отчетов")
public class ReportController {

    private final ReportService reportService;

    /**
     * All three endpoints use the same role rule. hasAnyRole matches these names with Spring
     * Security's ROLE_ prefix.
     */
    @GetMapping("/types")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение списка типов отчетов")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<ReportTypeDto> getReportTypes() {
        // values() returns constants in declaration order, so adding or reordering ReportType
        // constants changes the list clients receive. Only descriptions are sent, never constant
        // names.
        return ResponseEntity.ok(new ReportTypeDto(Arrays.stream(ReportType.values())
                .map(ReportType::getDescription)
                .collect(Collectors.toList())));
    }

    @PostMapping
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение отчета")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<ReportDto> getReport(@RequestBody ReportRequestDto reportRequestDto) {
        // The controller does no validation of its own. Any checks and exceptions come from
        // ReportService, and a returned report is always wrapped in a 200 response.
        return ResponseEntity.ok(reportService.createReport(reportRequestDto));
    }

    @GetMapping("/ejectionReasons")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение списка типов изъятия")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<EjectionReasonDto> getEjectionReasons() {
        // Works the same way as the report-type list: descriptions of EjectionReason constants, in
        // declaration order.
        return ResponseEntity.ok(new EjectionReasonDto(Arrays.stream(EjectionReason.values())
                .map(ejectionReason -> ejectionReason.getDescription())
                .collect(Collectors.toList())));
    }
}
