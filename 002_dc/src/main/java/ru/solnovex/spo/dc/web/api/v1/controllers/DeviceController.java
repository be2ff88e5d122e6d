/*
 * Exposes one POST endpoint, restricted by @PreAuthorize to the ADMINISTRATOR role, that lets an
 * operator allow or forbid a device's connection. The path id and the permit flag go to
 * DevicesControlService.permitConnectByUser, and the Device it returns is wrapped in a
 * ShortDeviceDto. Two service exceptions become error bodies, each with its own status.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.DeviceNotFoundException;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortDeviceDto;

@RestController
@Tag(name = "Операции с устройствами")
@RequestMapping("/spo-dc/web/api/v1/devices")
@RequiredArgsConstructor
public class DeviceController {
    private static final Logger log = LoggerFactory.getLogger(DeviceController.class);

    private final DevicesControlService devicesControlService;

    /**
     * The full path is /spo-dc/web/api/v1/devices/{id}/permit, for example POST
     * .../devices/5/permit?permit=false. permit is a required query parameter, so a request
     * without it fails binding before this method runs.
     */
    @PostMapping("/{id}/permit")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Разрешение или запрет подключения устройства оператором")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Устройство не найдено"),
            @ApiResponse(responseCode = "405", description = "Устройство не на связи")
    })
    public ResponseEntity<?> permitConnect(@PathVariable Long id, @RequestParam boolean permit) {
        try {
            return ResponseEntity.ok(new ShortDeviceDto(devicesControlService.permitConnectByUser(id, permit)));
        } catch (DeviceNotFoundException ex) {
            log.error(ex.toString());
            return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()), HttpStatus.NOT_FOUND);
        } catch (DeviceConnectionException ex) {
            log.error(ex.toString());
            return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        }
    }
}
