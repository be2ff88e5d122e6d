/*
 * Forwards a request for an event's video-capture files to a connected device and returns the
 * device's answer. DeviceUrlMaker builds the device URL from the request body, its path and the
 * "envshot" string, and RequestSenderHelper sends the request and supplies the whole response.
 * Unlike the events and initial-settings controllers, there is no local branch for a blank path.
 * Failures become HTTP responses instead of propagating.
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

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedEnvShotsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.EnvShotExportRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;

@RestController
@Tag(name = "Контроллер системы видеофиксации подключенных терминалов")
@RequestMapping(value = "/spo-dc/closed/api/v1/envshot")
public class ClosedEnvShotController {

    private static final Logger log = LoggerFactory.getLogger(ClosedEnvShotController.class);

    private final DeviceUrlMaker deviceUrlMaker;
    private final RequestSenderHelper requestSenderHelper;

    @PostMapping
    @Operation(summary = "Получение файлов видеофиксации по идентификатору события")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Записи не найдены"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<ClosedEnvShotsDto> getEnvShot(@RequestBody EnvShotExportRequestDto requestDto) {
        // The catch order matters: HttpClientErrorException is caught before the general Exception
        // branch, so a device's 4xx reply (for example the documented 404 when no records exist)
        // keeps its status instead of becoming a 500.
        try {
            var url = deviceUrlMaker.bakeUrl(requestDto, requestDto.getPath(), "envshot");
            return requestSenderHelper.sendRequestGetEnvshots(url, requestDto);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // The raw ResponseEntity lets the device's error text go back as a plain string body
            // even though the method declares ClosedEnvShotsDto.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            // An unreachable device is reported as 405 with an ErrorMessageDto carrying the
            // exception message, matching the documented 405 response; this branch writes nothing
            // to the log.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            // Every other failure gives a 500 with an empty body, and the details, with stack
            // trace, appear only in the log.
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * This is the only constructor, so Spring injects both collaborators through it.
     */
    public ClosedEnvShotController(final DeviceUrlMaker deviceUrlMaker, final RequestSenderHelper requestSenderHelper) {
        this.deviceUrlMaker = deviceUrlMaker;
        this.requestSenderHelper = requestSenderHelper;
    }
}
