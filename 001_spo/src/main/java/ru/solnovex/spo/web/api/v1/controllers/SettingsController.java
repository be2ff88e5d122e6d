/*
 * Reads and replaces system settings through two administrator-only endpoints. GET wraps whatever
 * SettingsControlService returns in a SettingsDto. POST validates the incoming SettingsDto, logs
 * it and applies it through Config for the active user whose login matches the authenticated
 * principal. It also stops the alert sound when unauthorized-eject control is switched off.
 * Validation and data failures come back as 409 responses carrying an ErrorMessageDto, and a
 * successful update returns an empty 200.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.service.SettingsControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.exceptions.EmptyDataException;
import ru.solnovex.spo.exceptions.EnvShotImageCountValidationException;
import ru.solnovex.spo.exceptions.EnvShotVideoDurationValidationException;
import ru.solnovex.spo.exceptions.IpValidationException;
import ru.solnovex.spo.exceptions.PortValidationException;
import ru.solnovex.spo.exceptions.VideoResolutionValidationException;
import ru.solnovex.spo.services.AlertSoundService;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.SettingsDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;
import ru.solnovex.spo.web.api.v1.validation.UpdateSettingsRequestDataValidator;

/**
 * Контроллер для чтения и изменения
 * настроек системы.
 *
 */
@RestController
@RequestMapping("/spo-web/api/v1/settings")
@Tag(name = "Операции с параметрами системы")
public class SettingsController {

    private static final Logger log = LoggerFactory.getLogger(SettingsController.class);

    /**
     * Applies the new settings; it receives both the DTO and the user looked up for the caller.
     */
    private final Config config;

    /**
     * Only stop() is used here, to silence the alert when eject control is turned off.
     */
    private final AlertSoundService alertSoundService;

    private final UserControlService userControlService;

    private final SettingsControlService settingsControlService;

    private final UpdateSettingsRequestDataValidator updateSettingsRequestDataValidator;

    @GetMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Получение списка параметров системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<SettingsDto> getAllSettings() {
        return ResponseEntity.ok(new SettingsDto(this.settingsControlService.getSettings()));
    }

    @PostMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Изменение настроек системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<HttpStatus> updateAllSettings(@RequestBody SettingsDto settingsDto, Principal principal) {

        try {
            // Validation comes first, so a rejected DTO is neither logged nor applied, and the
            // alert sound is left alone.
            this.updateSettingsRequestDataValidator.validate(settingsDto);

            log.info("Settings for change {}", settingsDto);

            // The Config update also sits inside the try block, so the same exceptions thrown from
            // it map to the same 409 responses. The principal must be non-null for getName() to
            // succeed.
            this.config.updateAllSettings(settingsDto, this.userControlService.findActiveUserByLogin(principal.getName()));

            /* Если пользователь выключил поддержку фиксации изъятий с отсеков, то останавливаем звуковое оповещение */
            if (settingsDto.getUnauthorizedEjectControlEnabled() != null
                    && !settingsDto.getUnauthorizedEjectControlEnabled()) {
                // A null flag is treated like true: the sound is stopped only on an explicit
                // false. It is stopped only after the settings were applied, so a failed
                // validation or update leaves the alert running.
                this.alertSoundService.stop();
            }
        } catch (VideoResolutionValidationException ex) {
            // Video resolution, IP and port failures map to fixed error codes. The three
            // exceptions in the last catch instead pass their own message through as the error
            // text.
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.CAMERA_RESOLUTION_VALIDATION_ERROR), HttpStatus.CONFLICT);
        } catch (IpValidationException ex) {
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.IP_VALIDATION_ERROR), HttpStatus.CONFLICT);
        } catch (PortValidationException ex) {
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PORT_VALIDATION_ERROR), HttpStatus.CONFLICT);
        } catch (EnvShotVideoDurationValidationException | EnvShotImageCountValidationException | EmptyDataException ex) {
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.CONFLICT);
        }

        // This is reached only when nothing was thrown, and the 200 has no body.
        return new ResponseEntity<>(HttpStatus.OK);
    }

    public SettingsController(final Config config,
                              final AlertSoundService alertSoundService,
                              final UserControlService userControlService,
                              final SettingsControlService settingsControlService,
                              final UpdateSettingsRequestDataValidator updateSettingsRequestDataValidator) {
        this.config = config;
        this.alertSoundService = alertSoundService;
        this.userControlService = userControlService;
        this.settingsControlService = settingsControlService;
        this.updateSettingsRequestDataValidator = updateSettingsRequestDataValidator;
    }
}
