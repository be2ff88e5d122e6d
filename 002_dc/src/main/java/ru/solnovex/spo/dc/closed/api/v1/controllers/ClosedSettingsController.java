/*
 * Serves reading and changing device settings over POST, either from this node or by forwarding
 * the call to another device. Each handler asks DeviceUrlMaker for the MAC list along the request
 * path. An empty list means the settings are the local ones held by SettingsControlServiceImpl. A
 * non-empty list leads to a remote session from ClosedAuthHelper, a URL built for the matching
 * endpoint, and a forwarded call through RequestSenderHelper that carries the session token. Each
 * handler turns failures into status codes itself: connection or access errors give 405,
 * validation errors on update give 409, and anything else is logged and returns an empty 500.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsUpdateDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteUpdateSettingsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.toolbox.ClosedAuthHelper;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.ClosedSettingsValidator;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;
import ru.solnovex.spo.dc.exceptions.IpValidationException;
import ru.solnovex.spo.dc.exceptions.PortValidationException;
import ru.solnovex.spo.dc.exceptions.RemoteAccessDeniedException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

@RestController
@Tag(name = "Контроллер настроек подключенных устройств")
@RequestMapping("/spo-dc/closed/api/v1/settings")
public class ClosedSettingsController {

    private static final Logger log = LoggerFactory.getLogger(ClosedSettingsController.class);
    /**
     * All five collaborators are final and set once by the constructor, so the controller keeps no
     * other state between requests.
     */
    private final ClosedAuthHelper authHelper;
    private final DeviceUrlMaker deviceUrlMaker;
    private final RequestSenderHelper requestSenderHelper;
    private final ClosedSettingsValidator closedSettingsValidator;
    private final SettingsControlServiceImpl settingsControlService;

    @PostMapping
    @ResponseBody
    @Operation(summary = "Получение настроек устройства")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
    public ResponseEntity<ClosedDeviceSettingsDto> getSettings(
            @RequestBody RemoteRequestDto remoteRequestDto) {
        try {
            // An empty MAC list is the only case that keeps the request on this node; any other
            // list, even one with a single entry, sends it on to a remote device.
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(remoteRequestDto.getPath());
            if (devicesMac.isEmpty()) {
                return new ResponseEntity<>(new ClosedDeviceSettingsDto(settingsControlService.getSettings()), HttpStatus.OK);
            }
            // The session is fetched with the device info, the remote login and the MAC list, and
            // only its token is used below, as the credential for the forwarded call.
            RemoteSession remoteSession = authHelper.getRemoteSession(remoteRequestDto.getDeviceInfo(), remoteRequestDto.getRemoteLogin(), devicesMac);
            // The suffix "settings" names the remote endpoint for reading; the update handler
            // passes "settings/update" for the matching write.
            String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "settings");
            // The ResponseEntity built by the helper is returned unchanged, so its status and body
            // reach the client as they are.
            return requestSenderHelper.sendRequestGetSettings(remoteSession.getToken(), url, remoteRequestDto);
        } catch (DeviceConnectionException | RemoteAccessDeniedException ex) {
            // A raw ResponseEntity lets an ErrorMessageDto body go out from a method typed for
            // ClosedDeviceSettingsDto; 405 covers both a failed connection and a refused remote
            // access.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // Only the exception's toString is logged, with no stack trace, and the client gets a
            // 500 with an empty body.
            log.error(ex.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @PostMapping("/update")
    @ResponseBody
    @Operation(summary = "Изменение настроек устройства")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "409", description = "Ошибка валидации"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
    public ResponseEntity<ErrorMessageDto> updateSettings(
            @RequestBody RemoteUpdateSettingsDto remoteUpdateSettingsDto) {
        try {
            // The path and the local settings come from the nested update DTO, while the device
            // info and remote login for forwarding are read from the outer DTO.
            ClosedDeviceSettingsUpdateDto deviceSettingsUpdateDto = remoteUpdateSettingsDto.getDeviceSettingsUpdateDto();
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(deviceSettingsUpdateDto.getPath());
            if (devicesMac.isEmpty()) {
                ClosedDeviceSettingsDto closedDeviceSettingsDto = deviceSettingsUpdateDto.getSettings();
                // Validation runs first, so if it throws, update is never called and the exception
                // falls to the catch blocks below.
                closedSettingsValidator.validate(closedDeviceSettingsDto);
                settingsControlService.update(closedDeviceSettingsDto);
                // A local update that passes validation answers 200 with no body.
                return new ResponseEntity<>(HttpStatus.OK);
            }
            RemoteSession remoteSession = authHelper.getRemoteSession(remoteUpdateSettingsDto.getDeviceInfo(), remoteUpdateSettingsDto.getRemoteLogin(), devicesMac);
            String url = deviceUrlMaker.bakeUrl(deviceSettingsUpdateDto, "settings/update");
            // The helper receives the whole outer DTO, not only the nested settings, together with
            // the session token and the URL ending in "settings/update".
            return requestSenderHelper.sendRequestUpdateSettings(remoteSession.getToken(), url, remoteUpdateSettingsDto);
        } catch (DeviceConnectionException | RemoteAccessDeniedException ex) {
            return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (IpValidationException ex) {
            // IP and port validation failures answer with fixed codes from ErrorCodes, while
            // EmptyDataException below passes its own message; all three use 409 Conflict.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.IP_VALIDATION_ERROR), HttpStatus.CONFLICT);
        } catch (PortValidationException ex) {
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.PORT_VALIDATION_ERROR), HttpStatus.CONFLICT);
        } catch (EmptyDataException ex) {
            return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()), HttpStatus.CONFLICT);
        } catch (Exception ex) {
            // Any exception not matched above, including a null nested DTO or path, ends here as a
            // logged 500 with no body.
            log.error(ex.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Spring injects all five collaborators through this sole constructor.
     */
    public ClosedSettingsController(final ClosedAuthHelper authHelper, final DeviceUrlMaker deviceUrlMaker, final RequestSenderHelper requestSenderHelper, final ClosedSettingsValidator closedSettingsValidator, final SettingsControlServiceImpl settingsControlService) {
        this.authHelper = authHelper;
        this.deviceUrlMaker = deviceUrlMaker;
        this.requestSenderHelper = requestSenderHelper;
        this.closedSettingsValidator = closedSettingsValidator;
        this.settingsControlService = settingsControlService;
    }
}
