/*
 * Exposes two admin-only endpoints that read and change a connected device's settings by relaying
 * the call through RequestSenderHelper. Both follow the same order: resolve the device MAC list
 * from the request path with DeviceUrlMaker, let ProxyUserHelper build a session and request pair
 * for the caller's name, then send. DeviceConnectionException and RemoteAccessDeniedException
 * become 405 with the exception message as the error text. Any other exception is logged and
 * becomes an empty 500.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers.proxy;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.List;

import lombok.AllArgsConstructor;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsUpdateDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteUpdateSettingsDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.RemoteAccessDeniedException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteConnectRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.ProxyUserHelper;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

/**
 * Every route here starts with /spo-dc/web/api/v1/proxy/settings, and the Lombok constructor takes
 * the three final helpers, which is how Spring injects them.
 */
@RestController
@AllArgsConstructor
@Tag(name = "Получение данных с подключенных устройств")
@RequestMapping("/spo-dc/web/api/v1/proxy/settings")
public class ProxySettingsController {

    private static final Logger log = LoggerFactory.getLogger(ProxySettingsController.class);

    private final DeviceUrlMaker deviceUrlMaker;
    private final ProxyUserHelper proxyUserHelper;
    private final RequestSenderHelper requestSenderHelper;

    /**
     * Spring Security checks the ADMINISTRATOR role before the body runs, so a refused caller
     * never reaches the try block or its error mapping.
     */
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @PostMapping
    @Operation(summary = "Получение ЖИРНЫХ настроек устройства")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<ClosedDeviceSettingsDto> getDeviceSettings(@RequestBody RemoteConnectRequestDto connectRequestDto,
                                                                     Principal principal) {
        try {
            // The MACs come from the request path and are only passed on to ProxyUserHelper, which
            // uses them to build the remote parameters.
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(connectRequestDto.getPath());
            // The left side of the pair, the RemoteSession, is not read on this read path; only
            // the request DTO on the right is sent.
            Pair<RemoteSession, RemoteRequestDto> pair = proxyUserHelper.createRemoteParams(connectRequestDto, principal.getName(),
                    devicesMac);
            ResponseEntity<ClosedDeviceSettingsDto> responseEntity = requestSenderHelper.sendRequestGetSettingsProxy(principal.getName(),
                    pair.getRight());
            // Any 2xx status is passed through unchanged with the device's body, so a 200 from the
            // device stays 200 here.
            if (responseEntity.getStatusCode().is2xxSuccessful()) {
                ClosedDeviceSettingsDto body = responseEntity.getBody();
                return new ResponseEntity<>(body, responseEntity.getStatusCode());
            } else {
                // For a non-2xx reply, the device body is dropped and replaced by a PROXY_ERROR
                // message, but the remote status is kept. The raw ResponseEntity is needed because
                // this body type differs from the declared generic type.
                return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR), responseEntity.getStatusCode());
            }
        } catch (DeviceConnectionException | RemoteAccessDeniedException ex) {
            // 405 is this API's code for a device that is offline or a remote access refusal, as
            // the ApiResponses list states.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // The full stack trace is logged because the client only gets a bare status with no
            // details.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @PostMapping(value = "/update")
    @Operation(summary = "Изменение настроек устройства")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<ErrorMessageDto> updateDeviceSettings(@RequestBody ClosedDeviceSettingsUpdateDto deviceSettingsUpdateDto,
                                                                Principal principal) {
        try {
            // As in getDeviceSettings, the MACs come from the path and feed the helper that builds
            // the request.
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(deviceSettingsUpdateDto.getPath());
            // The update target URL is built from the DTO plus the "settings/update" suffix. The
            // read path builds no URL here.
            String url = deviceUrlMaker.bakeUrl(deviceSettingsUpdateDto, "settings/update");
            Pair<RemoteSession, RemoteUpdateSettingsDto> pair = proxyUserHelper.createRemoteUpdateSettings(deviceSettingsUpdateDto,
                    principal.getName(), devicesMac);
            // Unlike the read path, this call sends the session token from the left of the pair
            // with the URL. The helper's response is returned as-is, whatever its status.
            return requestSenderHelper.sendRequestUpdateSettings(pair.getLeft().getToken(), url, pair.getRight());
        } catch (DeviceConnectionException | RemoteAccessDeniedException ex) {
            return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }


}
