/*
 * Provides two administrator-only endpoints that pass license reads and license installs through
 * to a connected device, calling DeviceUrlMaker, ProxyUserHelper and RequestSenderHelper in that
 * order. Each handler first gets the device MAC list for the request path. It then builds remote
 * session parameters tied to the caller's login, sends the request and turns the outcome into an
 * HTTP response. Failures are translated locally: a DeviceConnectionException becomes 405 with its
 * message, and any other exception becomes an empty 500.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers.proxy;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.List;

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
import org.springframework.web.client.HttpServerErrorException;

import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedLicenseContentDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteSetLicenseDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.LicenseInfoDto;
import ru.solnovex.spo.dc.web.api.v1.dto.LicenseWithMacsDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteConnectRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.ProxyUserHelper;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

@RestController
@Tag(name = "Получение данных с подключенных устройств")
@RequestMapping("/spo-dc/web/api/v1/proxy/license")
public class ProxyLicenseController {
    private static final Logger log = LoggerFactory.getLogger(ProxyLicenseController.class);
    private final DeviceUrlMaker deviceUrlMaker;
    private final ProxyUserHelper proxyUserHelper;
    private final RequestSenderHelper requestSenderHelper;

    /**
     * Reads the license state of the device at the request path and returns the device's answer,
     * or an error DTO when the device answers with a non-2xx status.
     */
    @PostMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Получение состояния лицензии подключенного устройства")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<LicenseWithMacsDto> getDeviceLicense(@RequestBody RemoteConnectRequestDto connectRequestDto, Principal principal) {
        try {
            // The MAC list is fetched before the remote params because createRemoteParams takes it
            // as an argument; a DeviceConnectionException thrown here jumps straight to the 405
            // branch.
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(connectRequestDto.getPath());
            Pair<RemoteSession, RemoteRequestDto> pair = proxyUserHelper.createRemoteParams(connectRequestDto, principal.getName(), devicesMac);
            ResponseEntity<LicenseWithMacsDto> responseEntity =
                    requestSenderHelper.sendRequestGetLicenseProxy(principal.getName(), pair.getRight());
            if (responseEntity.getStatusCode().is2xxSuccessful()) {
                LicenseWithMacsDto body = responseEntity.getBody();
                // The upstream body is rewrapped with the upstream status, so only the status and
                // body reach the client and the upstream headers do not.
                return new ResponseEntity<>(body, responseEntity.getStatusCode());
            }
            // A raw ResponseEntity lets an ErrorMessageDto travel where LicenseWithMacsDto is
            // declared; the upstream non-2xx status, for example 404, is passed through unchanged
            // alongside PROXY_ERROR.
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR), responseEntity.getStatusCode());
        } catch (DeviceConnectionException ex) {
            // 405 is the status the API documents for a device that is not on line.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // Any other failure is logged with its stack trace and answered with an empty 500.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Installs a license on a device: the target URL is built from the DTO with the "license/set"
     * suffix, and the call carries the token of the remote session that ProxyUserHelper creates.
     */
    @PostMapping("/set")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Установка лицензии подключенного устройства")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<LicenseInfoDto> setDeviceLicense(@RequestBody ClosedLicenseContentDto closedLicenseContentDto,
                                                           Principal principal) {
        try {
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(closedLicenseContentDto.getPath());
            String url = deviceUrlMaker.bakeUrl(closedLicenseContentDto, "license/set");
            Pair<RemoteSession, RemoteSetLicenseDto> pair = proxyUserHelper.createRemoteSetLicense(closedLicenseContentDto,
                    principal.getName(), devicesMac);
            // The sender's response is returned as is, with no 2xx check here, unlike the read
            // endpoint.
            return requestSenderHelper.sendRequestSetLicense(pair.getLeft().getToken(), url, pair.getRight());
        } catch (DeviceConnectionException ex) {
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (HttpServerErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Constructor injection: each of the three collaborators is set once into a final field.
     */
    public ProxyLicenseController(final DeviceUrlMaker deviceUrlMaker, final ProxyUserHelper proxyUserHelper, final RequestSenderHelper requestSenderHelper) {
        this.deviceUrlMaker = deviceUrlMaker;
        this.proxyUserHelper = proxyUserHelper;
        this.requestSenderHelper = requestSenderHelper;
    }
}
