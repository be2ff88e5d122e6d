/*
 * Gives a remote caller read and write access to device settings. The read endpoint merges stored
 * settings from SettingsControlService with the live lock connection state from LocksService. The
 * update endpoint validates incoming settings with ClosedSettingsValidator, then hands them to
 * Config.updateAllSettings together with remote user info, device info and the authenticated local
 * user. Validation must come first so that rejected input never reaches Config.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1DeviceSettingsDto;
import ru.solnovex.spo.closed.api.v1.dto.RemoteUpdateSettingsDto;
import ru.solnovex.spo.closed.api.v1.validation.ClosedSettingsValidator;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.service.SettingsControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.exceptions.EmptyDataException;
import ru.solnovex.spo.services.LocksService;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;

@RestController
@Tag(name = "Контроллер настроек для ЦОД")
@RequestMapping("/spo/closed/api/v1/settings")
public class ClosedSettingsController {
    private static final Logger log = LoggerFactory.getLogger(ClosedSettingsController.class);

    private final Config config;
    private final LocksService locksService;
    private final UserControlService userControlService;
    private final SettingsControlService settingsControlService;
    private final ClosedSettingsValidator closedSettingsValidator;

    @PostMapping
    @Operation(summary = "Получение списка параметров системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<ClosedV1DeviceSettingsDto> getSettings() {
        ClosedV1DeviceSettingsDto closedV1DeviceSettingsDto =
                new ClosedV1DeviceSettingsDto(settingsControlService.getSettings());
        // locksWireControl is not taken from stored settings; it is overwritten with the locks'
        // current connection state on every call.
        closedV1DeviceSettingsDto.setLocksWireControl(locksService.getLockStates().isConnected());
        return ResponseEntity.ok(closedV1DeviceSettingsDto);
    }

    /**
     * Needs an authenticated Principal, whose name is used to look up the active local user passed
     * along with the change.
     */
    @PostMapping("/update")
    @ResponseBody
    @Operation(summary = "Изменение настроек устройства")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "409", description = "Ошибка валидации"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
    public ResponseEntity<ErrorMessageDto> updateSettings(@RequestBody RemoteUpdateSettingsDto remoteUpdateSettingsDto,
                                                          Principal principal) {
        try {
            // The settings sit two levels deep in the request; if the intermediate part is absent,
            // the call throws before validation and the request ends as 500.
            ClosedV1DeviceSettingsDto closedDeviceSettingsDto =
                    remoteUpdateSettingsDto.getDeviceSettingsUpdateDto().getSettings();
            // Runs before any change, so a payload the validator rejects leaves Config untouched.
            closedSettingsValidator.validate(closedDeviceSettingsDto);

            // Config receives the new settings plus who made the change remotely, from which
            // device, and which local user the request authenticated as.
            config.updateAllSettings(closedDeviceSettingsDto,
                    remoteUpdateSettingsDto.getRemoteUserInfo(),
                    remoteUpdateSettingsDto.getDeviceInfo(),
                    userControlService.findActiveUserByLogin(principal.getName())
            );
            // Success returns 200 with an empty body.
            return new ResponseEntity(HttpStatus.OK);
        } catch (EmptyDataException ex) {
            // An EmptyDataException from any step in the try becomes 409, with its message as the
            // error text.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.CONFLICT);
        } catch (Exception ex) {
            // Only the exception text is logged here, without the stack trace, and the client
            // receives an empty 500.
            log.error(ex.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * All five collaborators are injected through the constructor; the controller keeps no other
     * state between requests.
     */
    public ClosedSettingsController(final Config config,
                                    final LocksService locksService,
                                    final UserControlService userControlService,
                                    final SettingsControlService settingsControlService,
                                    final ClosedSettingsValidator closedSettingsValidator
    ) {
        this.config = config;
        this.locksService = locksService;
        this.userControlService = userControlService;
        this.settingsControlService = settingsControlService;
        this.closedSettingsValidator = closedSettingsValidator;
    }

}
