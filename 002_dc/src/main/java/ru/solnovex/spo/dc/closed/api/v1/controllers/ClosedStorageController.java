/*
 * Reports storage state over POST, either for this node or for a device reached through the
 * request path. A blank path builds the answer locally with StorageDtoHelper. Any other path
 * becomes a URL ending in "storage" and is sent through RequestSenderHelper without a remote
 * session or token, unlike the settings endpoint. Errors become responses here, except
 * PossibleProblemWithStorageException, which is rethrown.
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

import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.PossibleProblemWithStorageException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.StorageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.StorageDtoHelper;

@RestController
@Tag(name = "Контроллер состояния хранилища подключенных устройств")
@RequestMapping("/spo-dc/closed/api/v1/storage")
public class ClosedStorageController {

    private static final Logger log = LoggerFactory.getLogger(ClosedStorageController.class);
    private final DeviceUrlMaker deviceUrlMaker;
    private final StorageDtoHelper storageDtoHelper;
    private final RequestSenderHelper requestSenderHelper;

    @PostMapping
    @Operation(summary = "Получение состояния хранилища подключенного устройства")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<StorageDto> getDeviceStorage(
            @RequestBody PathRequestDto pathRequestDto) {
        try {
            String path = pathRequestDto.getPath();
            // isBlank treats an empty or whitespace-only path as local; a null path throws here
            // and ends in the generic 500 branch.
            if (path.isBlank()) {
                // A raw ResponseEntity wraps whatever makeStorageDto returns, with status 200.
                return new ResponseEntity(storageDtoHelper.makeStorageDto(), HttpStatus.OK);
            }
            // The path string is passed to bakeUrl alongside the DTO it came from, with "storage"
            // as the endpoint suffix.
            String url = deviceUrlMaker.bakeUrl(pathRequestDto, path, "storage");
            return requestSenderHelper.sendRequestGetStorage(url, pathRequestDto);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // A client error from the forwarded call is relayed with the remote status code and
            // its raw body text; the raw ResponseEntity allows a String body in a StorageDto-typed
            // response.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            // 405 reports an unreachable device, with the exception message in an ErrorMessageDto.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // This exception is logged without a stack trace and rethrown, so it leaves the
            // controller instead of becoming a 500 here; every other exception is logged with its
            // stack trace and answers an empty 500.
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
    public ClosedStorageController(final DeviceUrlMaker deviceUrlMaker, final StorageDtoHelper storageDtoHelper, final RequestSenderHelper requestSenderHelper) {
        this.deviceUrlMaker = deviceUrlMaker;
        this.storageDtoHelper = storageDtoHelper;
        this.requestSenderHelper = requestSenderHelper;
    }
}
