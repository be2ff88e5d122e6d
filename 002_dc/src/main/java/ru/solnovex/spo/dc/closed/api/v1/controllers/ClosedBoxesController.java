/*
 * Relays a request for the state of all boxes of a connected terminal. The target URL is built
 * from the request's path with the "boxes" suffix, and the request sender helper's response is
 * returned unchanged. A 4xx error from the terminal is passed back with its body and status. A
 * device connection failure becomes 405 with an error message, and any other exception becomes
 * 500.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.closed.api.v1.dto.boxes.ClosedV1DeviceBoxesDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

/**
 * <p>
 * Контроллер для получения состояния всех ящиков подключенного терминала
 */
@AllArgsConstructor
@RestController
@Tag(name = "Контроллер состояния ящиков подключенных терминалов")
@RequestMapping("/spo-dc/closed/api/v1/boxes")
public class ClosedBoxesController {

    private final static Logger log = LoggerFactory.getLogger(ClosedBoxesController.class);
    private final DeviceUrlMaker deviceUrlMaker;
    private final RequestSenderHelper requestSenderHelper;

    /**
     * <p>
     * Возвращает ответ подключенного терминала о состоянии всех ящиков
     */
    @Operation(summary = "Получение состояния ящиков подключенного терминала")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    @PostMapping
    public ResponseEntity<ClosedV1DeviceBoxesDto> getDeviceBoxes(@RequestBody PathRequestDto pathRequestDto) {
        try {
            // The path in the request selects which connected terminal receives the forwarded
            // request.
            String url = deviceUrlMaker.bakeUrl(pathRequestDto, pathRequestDto.getPath(), "boxes");
            return requestSenderHelper.sendRequestGetBoxes(url, pathRequestDto);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // The terminal's raw response body and its status code are returned as they came; for
            // example, a 404 from the terminal reaches the caller as 404.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            // An unreachable device is reported as 405, with the exception message wrapped in an
            // error DTO as the body.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // Any other failure is logged with its stack trace and answered with an empty 500
            // response.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

}
