/*
 * Serves device events for the closed API, either from local data or from a connected device. A
 * blank path sends the request to ClosedEventDtoHelper and wraps its result in a 200. Otherwise
 * DeviceUrlMaker builds a URL from the request, its path and the "events" string, and
 * RequestSenderHelper forwards the request and supplies the whole response. Device client errors,
 * lost device connections and any other exception each map to their own HTTP response.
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

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceEventsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.toolbox.ClosedEventDtoHelper;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.DeviceEventsRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;

@RestController
@Tag(name = "Контроллер событий подключенных устройств")
@RequestMapping(value = "/spo-dc/closed/api/v1/events")
public class ClosedEventsController {

    private static final Logger log = LoggerFactory.getLogger(ClosedEventsController.class);

    private final DeviceUrlMaker deviceUrlMaker;
    private final RequestSenderHelper requestSenderHelper;
    /**
     * Used only in the blank-path branch, which answers without contacting any device.
     */
    private final ClosedEventDtoHelper eventDtoHelper;

    @PostMapping
    @Operation(summary = "Получение событий устройства")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<ClosedDeviceEventsDto> getDeviceEvents(@RequestBody DeviceEventsRequestDto deviceEventsRequestDto) {
        try {
            // A path of only spaces, such as "   ", counts as blank and takes the local branch. A
            // null path makes isBlank throw NullPointerException, which lands in the generic catch
            // and yields a 500.
            var path = deviceEventsRequestDto.getPath();
            // An empty path means the events are served locally rather than from a connected device
            if (path.isBlank())
                return ResponseEntity.ok(eventDtoHelper.getEvents(deviceEventsRequestDto));

            // Reached only for a non-blank path. The "events" string is the one argument that
            // differs from the envshot and initial-settings controllers' calls to bakeUrl.
            var url = deviceUrlMaker.bakeUrl(deviceEventsRequestDto, path, "events");
            return requestSenderHelper.sendRequestGetEvents(url, deviceEventsRequestDto);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // Passes the device's 4xx status and raw body through unchanged. Only the exception
            // text is logged, without a stack trace.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            // An offline device maps to the documented 405 with an ErrorMessageDto body. This case
            // is not logged.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            // Anything else, including a null path, gives a 500 with an empty body and a full
            // stack trace in the log.
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    public ClosedEventsController(final DeviceUrlMaker deviceUrlMaker,
                                  final RequestSenderHelper requestSenderHelper,
                                  final ClosedEventDtoHelper eventDtoHelper) {
        this.deviceUrlMaker = deviceUrlMaker;
        this.requestSenderHelper = requestSenderHelper;
        this.eventDtoHelper = eventDtoHelper;
    }
}
