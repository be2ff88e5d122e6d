/*
 * Relays a caller's request for a connected device's system state through RequestSenderHelper and
 * turns the outcome into an HTTP response. Callers need one of the three listed roles. The
 * authenticated user's name and the request DTO go to the helper. The answer's status decides what
 * the caller gets back: the device's body, an error DTO, or an empty 500.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers.proxy;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedSystemInfoDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

@Tag(name = "Контроллер состояния системы подключенного устройства")
@RestController
@AllArgsConstructor
@RequestMapping("/spo-dc/web/api/v1/proxy/system")
public class ProxySystemInfoController {

    private static final Logger log = LoggerFactory.getLogger(ProxySystemInfoController.class);

    private final DeviceUrlMaker deviceUrlMaker;
    private final RequestSenderHelper requestSenderHelper;

    @PostMapping("/info")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение информации о состоянии подключенного устройства")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<ClosedSystemInfoDto> getDeviceSystemInfo(@RequestBody PathRequestDto pathRequestDto,
                                                        Principal principal) {
        try {
            // The principal's name is passed along with the path DTO. A failure inside the helper,
            // other than a connection failure, ends up in the generic catch below.
            ResponseEntity<ClosedSystemInfoDto> responseEntity = requestSenderHelper.sendRequestGetSystemInfoProxy(principal.getName(), pathRequestDto);
            // Only a 2xx answer passes the body through, with the helper's exact status, so a 201
            // stays 201.
            if (responseEntity.getStatusCode().is2xxSuccessful()) {
                ClosedSystemInfoDto body = responseEntity.getBody();
                return new ResponseEntity<>(body, responseEntity.getStatusCode());
            } else {
                // A raw ResponseEntity is used because the error DTO is not a ClosedSystemInfoDto.
                // The upstream status is kept, so an upstream 404 reaches the caller as 404 with
                // the PROXY_ERROR code.
                return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR), responseEntity.getStatusCode());
            }
        } catch (DeviceConnectionException ex) {
            // An unreachable device is reported as 405, as the API annotations document, carrying
            // the exception's message.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // The full stack trace is logged here because the 500 response carries no body.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }


}
