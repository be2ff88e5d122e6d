/*
 * Exposes a POST endpoint that forwards a GPS-track request, tagged with the caller's name,
 * through RequestSenderHelper and turns the outcome into an HTTP response. A 2xx reply is passed
 * on with its body and status, and any other status becomes a PROXY_ERROR message under that same
 * status. A DeviceConnectionException becomes 405 with its message, and any other exception is
 * logged and answered with an empty 500. Only the three roles listed in @PreAuthorize may call it.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers.proxy;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.GpsTrackDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

/**
 * Контроллер для gps-треков
 */
@RestController
@Tag(name = "Контроллер GPS-треков")
@RequestMapping("/spo-dc/web/api/v1/proxy/track")
@RequiredArgsConstructor
public class ProxyTrackController {
    private static final Logger log = LoggerFactory.getLogger(ProxyTrackController.class);
    /**
     * Injected through the Lombok-generated constructor; it performs the outbound call to the
     * device side.
     */
    private final RequestSenderHelper requestSenderHelper;

    /**
     * Получение GPS-трека c устройства
     *
     * @param fileUuidRequestDto - данные запроса
     * @param principal          данные пользователя, отправившего запрос
     * @return полученный GPS-трек
     */
    @PostMapping
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение GPS-трека с устройства")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<GpsTrackDto> getGpsTrack(@RequestBody FileUuidRequestDto fileUuidRequestDto, Principal principal) {
        try {
            // The principal's name is passed as the caller identity. If principal were null, the
            // NullPointerException would land in the generic catch and produce 500.
            ResponseEntity<GpsTrackDto> responseEntity = requestSenderHelper.sendRequestGetTracksProxy(principal.getName(),
                    fileUuidRequestDto);
            if (responseEntity.getStatusCode().is2xxSuccessful()) {
                GpsTrackDto body = responseEntity.getBody();
                // Only the body and status are copied into the new response, so headers from the
                // upstream reply are not passed on.
                return new ResponseEntity<>(body, responseEntity.getStatusCode());
            } else {
                // The raw ResponseEntity lets an ErrorMessageDto body go out despite the
                // GpsTrackDto signature. For example, an upstream 404 is returned as 404 with the
                // PROXY_ERROR code.
                return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR),
                        responseEntity.getStatusCode());
            }
        } catch (DeviceConnectionException ex) {
            // A lost device connection is reported as 405 with the exception's text, which matches
            // the documented 405 response.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // Every other failure is logged with its stack trace, and the client gets 500 with no
            // body.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
