/*
 * Serves an administrator-only POST endpoint that test-pings a data center at the instance name,
 * IP and port from the request body and reports the connection status. The IP and port are checked
 * by PingDataValidator before PingService is called. Only the status code of the ping result is
 * mapped to a DataCenterConnectionStatus, which goes back in a TestPingResponseDto. A rejected IP
 * or port yields an empty 409 instead.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.validation.PingDataValidator;
import ru.solnovex.spo.closed.services.PingService;
import ru.solnovex.spo.enums.DataCenterConnectionStatus;
import ru.solnovex.spo.exceptions.IpValidationException;
import ru.solnovex.spo.exceptions.PortValidationException;
import ru.solnovex.spo.web.api.v1.dto.TestPingDto;
import ru.solnovex.spo.web.api.v1.dto.TestPingResponseDto;

/**
 * Контроллер для пинга и отображения состояния
 * подключения к ЦОД.
 *
 */
@RestController
@Tag(name = "Тестовый пинг ЦОД")
@RequestMapping("/spo-web/api/v1/ping")
public class PingController {

    private final PingService pingService;

    private final PingDataValidator pingDataValidator;

    @PostMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Тестовый пинг ЦОД")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "409", description = "Некорректный порт или IP-адрес")
    })
    public ResponseEntity<TestPingResponseDto> pingDataCenter(@RequestBody TestPingDto testPingDto) {

        try {
            // Validation runs before the ping, so a bad IP or port never reaches PingService. Only
            // PortValidationException and IpValidationException are caught below, so any other
            // exception from either call propagates out of this method.
            pingDataValidator.validate(testPingDto.getDcIP(), testPingDto.getDcPort());
            HttpStatus httpStatus = pingService.pingDataCenter(testPingDto.getDcInstanceName(), testPingDto.getDcIP(), testPingDto.getDcPort()).getStatusCode();
            TestPingResponseDto testPingResponseDto = new TestPingResponseDto();
            testPingResponseDto.setDataCenterConnectionStatus(DataCenterConnectionStatus.getByHttpStatus(httpStatus));
            return ResponseEntity.ok(testPingResponseDto);
        } catch (PortValidationException | IpValidationException ex) {
            // The 409 carries no body, so the client cannot tell whether the port or the IP was
            // rejected.
            return new ResponseEntity<>(HttpStatus.CONFLICT);
        }
    }

    public PingController(final PingService pingService,
                          final PingDataValidator pingDataValidator) {
        this.pingService = pingService;
        this.pingDataValidator = pingDataValidator;
    }
}
