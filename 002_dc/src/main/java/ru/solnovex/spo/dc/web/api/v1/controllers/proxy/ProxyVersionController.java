/*
 * Exposes a POST endpoint that asks a connected device for its software version through
 * RequestSenderHelper, passing the caller's name and the path request. A 2xx reply is passed on
 * with its body and status, and any other status becomes a PROXY_ERROR message under that status.
 * DeviceConnectionException maps to 405 and RoleNotFoundException to 404, both carrying the
 * exception message. Other exceptions are logged and answered with an empty 500. Unlike the
 * GPS-track endpoint, this method has no @PreAuthorize role check.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers.proxy;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.RoleNotFoundException;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.VersionDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

/**
 * Контроллер для получения версии ПО с устройства
 */
@RestController
@Tag(name = "Получение данных с подключенных устройств")
@RequestMapping(value = "/spo-dc/web/api/v1/proxy/version")
@RequiredArgsConstructor
public class ProxyVersionController {
    private static final Logger log = LoggerFactory.getLogger(ProxyVersionController.class);
    private final RequestSenderHelper requestSenderHelper;

    /**
     * Получение версии ПО с устройства
     *
     * @param pathRequestDto данные запроса
     * @param principal      данные пользователя, отправившего запрос
     * @return полученная версии
     */
    @PostMapping
    @Operation(summary = "Получение версии ПО с устройства")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<VersionDto> getVersion(@RequestBody PathRequestDto pathRequestDto, Principal principal) {
        // Declared before the try block; it only holds the helper's reply for the status check
        // below.
        ResponseEntity<VersionDto> responseEntity;
        try {
            // If principal were null, the resulting exception falls into the generic catch and
            // yields 500.
            responseEntity = requestSenderHelper.sendRequestGetVersionProxy(principal.getName(), pathRequestDto);
            if (responseEntity.getStatusCode().is2xxSuccessful()) {
                VersionDto body = responseEntity.getBody();
                // Headers from the upstream reply are dropped; only the body and status are
                // forwarded.
                return new ResponseEntity<>(body, responseEntity.getStatusCode());
            } else {
                // Any non-2xx status, for example 503, is returned unchanged with a PROXY_ERROR
                // body.
                return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR),
                        responseEntity.getStatusCode());
            }
        } catch (DeviceConnectionException ex) {
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (RoleNotFoundException ex) {
            // This catch precedes the generic one, so a missing role gets 404 with its message
            // instead of an empty 500.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.NOT_FOUND);
        } catch (Exception ex) {
            // The failure is logged with its stack trace, and the client receives 500 with no
            // body.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
