/*
 * Relays a request for a connected device's initial system settings through RequestSenderHelper
 * and maps the outcome to an HTTP reply. Device replies with 2xx pass through, other device
 * replies become an error message, a device connection failure becomes 405 and any other exception
 * becomes an empty 500.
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.InitialSettingsDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

@RestController
@Tag(name = "Стартовые параметры системы подключенного устройства")
@RequestMapping("/spo-dc/web/api/v1/proxy/initial")
@AllArgsConstructor
public class ProxyInitialController {

    private static final Logger log = LoggerFactory.getLogger(ProxyInitialController.class);
    /**
     * Carries each proxied call to the device; it is injected through the Lombok-generated
     * constructor.
     */
    private final RequestSenderHelper requestSenderHelper;

    @PostMapping(value = {"/settings"})
    @Operation(summary = "Получение стартовых настроек системы")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200",
                    description = "Успешное действие"),
            @ApiResponse(responseCode = "405",
                    description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500",
                    description = "Ошибка операции")
    })
    public ResponseEntity<InitialSettingsDto> getInitialSettings(@RequestBody PathRequestDto pathRequestDto, Principal principal) {
        try {
            // Forwards the path data together with the caller's user name; a null principal throws
            // here and ends in the generic 500 branch.
            ResponseEntity<InitialSettingsDto> positiveResponse = requestSenderHelper.sendRequestGetInitialSettingsProxy(pathRequestDto, principal.getName());
            if (positiveResponse.getStatusCode().is2xxSuccessful()) {
                InitialSettingsDto body = positiveResponse.getBody();
                // Rebuilds the reply so only the body and status go back, not the device's
                // headers.
                return new ResponseEntity<>(body, positiveResponse.getStatusCode());
            } else {
                // The raw type lets an ErrorMessageDto body go out under the InitialSettingsDto
                // signature, while the device's own status code, for example 404, is kept.
                return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR), positiveResponse.getStatusCode());
            }
        } catch (DeviceConnectionException ex) {
            // Sends the exception's message as the error text, with 405 as the documented code for
            // an offline device.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // Logs the full stack trace, since the 500 reply carries no body explaining the
            // failure.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

}
