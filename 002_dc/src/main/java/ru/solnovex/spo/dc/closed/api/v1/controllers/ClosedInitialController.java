/*
 * Returns startup settings, either this instance's own or those of a connected device chosen by
 * path. A blank path wraps SettingsControlServiceImpl.getSettings() in an InitialSettingsDto and
 * returns 200. A non-blank path has DeviceUrlMaker build a URL with the "initial/settings" string,
 * and RequestSenderHelper forwards the PathRequestDto and supplies the whole response. Errors
 * follow the same mapping as the other closed controllers: device client errors pass through, a
 * lost connection becomes 405 and anything else becomes 500.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.InitialSettingsDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

@RestController
@Tag(name = "Стартовые параметры системы")
@RequestMapping(value = "/spo-dc/closed/api/v1/initial")
public class ClosedInitialController {

    private static final Logger log = LoggerFactory.getLogger(ClosedInitialController.class);

    private final DeviceUrlMaker deviceUrlMaker;
    private final RequestSenderHelper requestSenderHelper;
    /**
     * The concrete implementation class is injected here, and it is used only for the local
     * blank-path branch.
     */
    private final SettingsControlServiceImpl settingsControlService;

    @PostMapping(value = "/settings")
    @Operation(summary = "Получение стартовых настроек системы")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<InitialSettingsDto> getInitialSettings(@RequestBody PathRequestDto pathRequestDto) {
        try {
            // A whitespace-only path takes the local branch. A null path throws
            // NullPointerException at isBlank, which ends in the generic 500 branch.
            var path = pathRequestDto.getPath();
            // An empty path means the local settings are returned instead of a connected device's
            if (path.isBlank())
                return ResponseEntity.ok(new InitialSettingsDto(settingsControlService.getSettings()));

            // The same DTO and its path both go to bakeUrl; "initial/settings" is the only
            // argument specific to this endpoint.
            var url = deviceUrlMaker.bakeUrl(pathRequestDto, path, "initial/settings");
            return requestSenderHelper.sendRequestGetInitialSettings(url, pathRequestDto);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // The device's client-error status and body reach the caller unchanged, as a string
            // body despite the declared InitialSettingsDto type.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            // A device that cannot be reached is reported as 405 with its message, matching the
            // documented response, and is not logged.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            // Every other exception yields a 500 without a body, and the stack trace goes to the
            // log.
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Spring calls this single constructor to supply all three collaborators.
     */
    public ClosedInitialController(final DeviceUrlMaker deviceUrlMaker,
                                   final RequestSenderHelper requestSenderHelper,
                                   final SettingsControlServiceImpl settingsControlService) {
        this.deviceUrlMaker = deviceUrlMaker;
        this.requestSenderHelper = requestSenderHelper;
        this.settingsControlService = settingsControlService;
    }
}
