/*
 * Exposes two views of connected devices. The POST /tree endpoint asks DeviceHelper for the
 * devices connected under the given path and returns them as a TreeDto. The GET /schema endpoint
 * loads every Device record from DevicesControlService and has DeviceHelper turn them into a
 * diagram wrapped in ChildDevicesDto. Both map client errors from downstream calls and
 * DeviceNotFoundException to responses; any other exception is not caught and propagates to
 * Spring.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.exceptions.DeviceNotFoundException;
import ru.solnovex.spo.dc.toolbox.DeviceHelper;
import ru.solnovex.spo.dc.web.api.v1.dto.ChildDevicesDto;
import ru.solnovex.spo.dc.web.api.v1.dto.TreeDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

@RestController
@RequestMapping("/spo-dc/closed/api/v1/devices")
@Tag(name = "Операции с подключенными устройствами")
@RequiredArgsConstructor
public class DevicesController {

    private final static Logger log = LoggerFactory.getLogger(DevicesController.class);
    private final DeviceHelper deviceHelper;
    private final DevicesControlService devicesControlService;

    @PostMapping("/tree")
    @Operation(summary = "Получение списка всех подключенных девайсов")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Устройство не найдено")
    })
    public ResponseEntity<TreeDto> getDevices(@RequestBody PathRequestDto pathRequestDto) {
        try {
            // The path is handed to DeviceHelper unchanged, so its blank or null handling is
            // decided there.
            return ResponseEntity.ok(deviceHelper.getConnectedDevices(pathRequestDto.getPath()));
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // A 4xx raised while querying devices is passed through with its original body and
            // status.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceNotFoundException ex) {
            log.error(ex.toString(), ex);
            // A device missing from the path gives an empty 404 after the stack trace is logged.
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    @GetMapping("/schema")
    @Operation(summary = "Получение списка всех подключенных девайсов")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Устройство не найдено")
    })
    public ResponseEntity<ChildDevicesDto> getDevices() {
        try {
            // The diagram is built from all stored devices, not only those reachable under a path.
            List<Device> devices = devicesControlService.findAll();
            // The diagram is wrapped in ChildDevicesDto to form the response body.
            return ResponseEntity.ok(new ChildDevicesDto(deviceHelper.getDevicesDiagram(devices)));
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // A 4xx raised while building the diagram is passed through with its original body and
            // status.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceNotFoundException ex) {
            log.error(ex.toString(), ex);
            // A missing device referenced while building the diagram gives an empty 404.
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }
}
