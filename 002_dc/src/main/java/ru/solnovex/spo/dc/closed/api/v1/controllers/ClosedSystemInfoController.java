/*
 * Returns system state over POST, either built on this node or fetched from a device named by the
 * request path. A blank path answers from SystemDtoHelper. Any other path is turned into a URL
 * ending in "system/info" and forwarded through RequestSenderHelper with no session token. Error
 * handling matches the storage controller: remote client errors are relayed, connection failures
 * give 405, and PossibleProblemWithStorageException is rethrown.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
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

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedSystemInfoDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.PossibleProblemWithStorageException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.SystemDtoHelper;

@RestController
@Tag(name = "Контроллер состояния системы")
@RequestMapping("/spo-dc/closed/api/v1/system")
public class ClosedSystemInfoController {

    private static final Logger log = LoggerFactory.getLogger(ClosedSystemInfoController.class);

    private final DeviceUrlMaker deviceUrlMaker;
    private final SystemDtoHelper systemDtoHelper;
    private final RequestSenderHelper requestSenderHelper;

    @PostMapping("/info")
    @Operation(summary = "Получение информации о состоянии системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<ClosedSystemInfoDto> getSystemInfo(
            @RequestBody PathRequestDto pathRequestDto) {
        try {
            String path = pathRequestDto.getPath();
            // An empty or whitespace-only path means this node; a null path throws here and is
            // answered by the generic 500 branch.
            if (path.isBlank()) {
                // ResponseEntity.ok wraps the locally built ClosedSystemInfoDto in a 200.
                return ResponseEntity.ok(systemDtoHelper.makeClosedSystemInfoDto());
            }
            // The path is passed to bakeUrl together with its DTO, and the two-segment suffix
            // "system/info" names the remote endpoint.
            String url = deviceUrlMaker.bakeUrl(pathRequestDto, path, "system/info");
            return requestSenderHelper.sendRequestGetSystemInfo(url, pathRequestDto);

        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // The remote status code and body text are passed through unchanged; the raw
            // ResponseEntity lets a String body stand in a ClosedSystemInfoDto-typed response.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            // A failed connection to the device answers 405 with the exception message.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // This exception is rethrown after a short log so it propagates past the controller;
            // any other exception is logged with its stack trace and ends as an empty 500.
            if (ex instanceof PossibleProblemWithStorageException) {
                log.error(ex.toString());
                throw ex;
            }
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Spring injects the three collaborators through this sole constructor.
     */
    public ClosedSystemInfoController(final DeviceUrlMaker deviceUrlMaker, final SystemDtoHelper systemDtoHelper, final RequestSenderHelper requestSenderHelper) {
        this.deviceUrlMaker = deviceUrlMaker;
        this.systemDtoHelper = systemDtoHelper;
        this.requestSenderHelper = requestSenderHelper;
    }
}
