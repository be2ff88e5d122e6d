/*
 * Reports the software version of this node or of a connected device. A blank path returns the
 * local version from VersionHandler. Any other path is turned into a device URL with the "version"
 * segment, and the request is forwarded through RequestSenderHelper. Device errors, unreachable
 * devices and other failures are mapped to HTTP responses in the same way as the other closed
 * controllers.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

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
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.version.VersionHandler;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.VersionDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

@RestController
@RequestMapping("/spo-dc/closed/api/v1/version")
@Tag(name = "Контроллер версии ПО подключенных устройств")
@RequiredArgsConstructor
public class ClosedVersionController {

    private final static Logger log = LoggerFactory.getLogger(ClosedVersionController.class);
    private final VersionHandler versionHandler;
    private final DeviceUrlMaker deviceUrlMaker;
    private final RequestSenderHelper requestSenderHelper;

    @PostMapping
    @Operation(summary = "Получение версии ПО подключенного устройства")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<VersionDto> getVersion(@RequestBody PathRequestDto pathRequestDto) {
        try {
            String path = pathRequestDto.getPath();
            // A null path throws here and is answered by the generic 500 branch.
            if (path.isBlank()) {
                return ResponseEntity.ok(new VersionDto(versionHandler.getVersion()));
            }
            // The path selects which connected device receives the forwarded request.
            String url = deviceUrlMaker.bakeUrl(pathRequestDto, path, "version");
            return requestSenderHelper.sendRequestGetVersion(url, pathRequestDto);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // A 4xx from the device is passed through with its original body and status.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            // An unreachable device is reported as 405 with the exception message in an
            // ErrorMessageDto.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // Unlike the 4xx branch, this logs the full stack trace before returning an empty 500.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
