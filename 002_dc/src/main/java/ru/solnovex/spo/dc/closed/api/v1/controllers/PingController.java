/*
 * Answers devices' POST pings under the closed API and hands each one, with the caller's remote
 * address and a configurable self-ping flag, to ConnectionsControlService, which decides the
 * response. Client-error responses raised downstream are passed back to the device with their own
 * status and body. Device-type, empty-data, IP and port validation failures become a bare 400.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.closed.api.v1.dto.PingDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.PingPeriodDto;
import ru.solnovex.spo.dc.crm.service.ConnectionsControlService;
import ru.solnovex.spo.dc.exceptions.DeviceTypeNotFoundException;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;
import ru.solnovex.spo.dc.exceptions.IpValidationException;
import ru.solnovex.spo.dc.exceptions.PortValidationException;

@RestController
@Tag(name = "Информация об устройстве")
@RequestMapping("/spo-dc/closed/api/v1/ping")
public class PingController {

    private static final Logger log = LoggerFactory.getLogger(PingController.class);
    /**
     * Supplied once through the constructor and shared by every request; the controller itself
     * keeps no other state.
     */
    private final ConnectionsControlService connectionControlService;

    /**
     * Typed with PingPeriodDto, but the error branches below may return a plain string body or no
     * body at all.
     */
    @PostMapping
    @Operation(summary = "Получение информации от устройства")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Разрешение на подключение оператором"),
            @ApiResponse(responseCode = "202", description = "Устройство подключено"),
            @ApiResponse(responseCode = "400", description = "Не найден тип устройства/Пустые значения параметров/Некорректный порт(ip-адрес)"),
            @ApiResponse(responseCode = "402", description = "Запрет на подключение из-за неверного mac-адреса устройства"),
            @ApiResponse(responseCode = "403", description = "Запрет на подключение оператором"),
            @ApiResponse(responseCode = "409", description = "Запрет на подключение из-за некорректного имени устройства"),
    })
    public ResponseEntity<PingPeriodDto> answerToPing(@RequestBody PingDto pingDto, HttpServletRequest request, @Value("${app.can-ping-itself:false}") boolean canPingItself) {
        try {
            // The service builds the whole success response, so the 200 or 202 status comes from
            // it. The address is the client as seen by the servlet container, and canPingItself is
            // false unless app.can-ping-itself is set.
            return connectionControlService.handlePing(canPingItself, pingDto, request.getRemoteAddr());
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // Relays the downstream status, such as 402, 403 or 409, and its raw body text
            // unchanged, so the device sees the same answer.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceTypeNotFoundException | EmptyDataException | IpValidationException | PortValidationException ex) {
            log.error(ex.toString(), ex);
            // Returns 400 without a body. The full stack trace is logged here, unlike the branch
            // above.
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }

    public PingController(final ConnectionsControlService connectionControlService) {
        this.connectionControlService = connectionControlService;
    }

}
