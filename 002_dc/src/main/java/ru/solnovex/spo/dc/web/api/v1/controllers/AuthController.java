/*
 * Exposes REST endpoints under /spo-dc/web/api/v1/auth for local login and for logging the current
 * user into a remote device. Login passes the credentials to AuthService and turns its failures
 * into HTTP statuses: 403 for bad credentials or an unknown user, 404 for a missing role and 409
 * for a disabled user. The remote connect endpoint first checks the local license. It then builds
 * the remote auth/login URL and a request that combines the current user, the technical user and
 * the connect request, and sends it. When the request's path is blank, it caches the remote
 * session under a device-and-login key. Each failure is mapped to its own status.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.auth.AuthInfo;
import ru.solnovex.spo.dc.auth.AuthService;
import ru.solnovex.spo.dc.cache.RemoteSessionCache;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedAuthResponseDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.RoleNotFoundException;
import ru.solnovex.spo.dc.exceptions.UserDisabledException;
import ru.solnovex.spo.dc.exceptions.UserNotFoundException;
import ru.solnovex.spo.dc.licensing.LocalLicenseBean;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.AuthenticationResponseDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.AuthenticationRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteAuthRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteConnectRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.AuthHelper;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

/**
 * Authentication rest controller.
 *
 */
@RestController
@Tag(name = "Авторизация")
@RequestMapping("/spo-dc/web/api/v1/auth")
public class AuthController {

    /**
     * Logger.
     */
    private static final Logger log = LoggerFactory.getLogger(AuthController.class);

    /**
     * Service bean.
     */
    private final AuthService authService;

    /**
     * DeviceUrlMaker bean.
     */
    private final DeviceUrlMaker deviceUrlMaker;

    /**
     * AuthHelper bean.
     */
    private final AuthHelper authenticationHelper;

    /**
     * LocalLicenseBean bean.
     */
    private final LocalLicenseBean localLicenseBean;

    /**
     * Cache. RemoteSession
     */
    private final RemoteSessionCache remoteSessionCache;

    /**
     * User management bean.
     */
    private final UsersControlService usersControlService;

    /**
     * Helper.
     */
    private final RequestSenderHelper requestSenderHelper;

    /**
     * User authentication managing.
     *
     * @param auth - authentication request
     * @return authentication response
     */
    @PostMapping("/login")
    @Operation(summary = "Авторизация пользователя")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "403", description = "Ошибка авторизации"),
            @ApiResponse(responseCode = "404", description = "Роль не найдена")
    })
    public ResponseEntity<AuthenticationResponseDto> login(@RequestBody final AuthenticationRequestDto auth) {
        // On success the AuthInfo is turned into the response DTO by the auth helper. Each catch
        // below maps one failure type to a distinct status.
        try {
            AuthInfo authInfo = this.authService.authenticate(auth.getLogin(), auth.getPassword());
            return ResponseEntity.ok(authenticationHelper.createAuthResponseDto(authInfo));
        }  catch (AuthenticationException | UserNotFoundException ex) {
            // Only credential or unknown-user failures are logged, with the submitted login as the
            // message. The client gets a bare 403 with no body.
            log.error(auth.getLogin(), ex);
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        } catch (RoleNotFoundException ex) {
            // A missing role yields a bare 404 with no body and no log entry.
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }  catch (UserDisabledException userDisabledException) {
            // A raw ResponseEntity is used here because the body is an ErrorMessageDto rather than
            // the declared AuthenticationResponseDto. The client sees 409 with the USER_DISABLED
            // code.
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.USER_DISABLED), HttpStatus.CONFLICT);
        }
    }

    /**
     * Authentication of the remote User on the remote device.
     *
     * @param requestDto - connection request payload
     * @param principal - current session principal
     * @return HttpStatus
     */
    @PostMapping("/remoteConnect")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Подключение к удалённому устройству")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "404", description = "Роль не найдена"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<HttpStatus> connectToRemoteDevice(@RequestBody final RemoteConnectRequestDto requestDto, final Principal principal) {
        // With an invalid license nothing is sent to any device, and control falls through to the
        // 409 license error at the end.
        if (localLicenseBean.isLicenseValid()) {
            // The path is read before the try block so it can be passed to getDevicesMac once the
            // remote login has succeeded.
            String path = requestDto.getPath();
            try {
                // Builds the URL of the remote device's auth/login endpoint from the connect
                // request and its path. This step can throw a DeviceConnectionException, which is
                // mapped to 405 below.
                String url = deviceUrlMaker.bakeUrl(requestDto, requestDto.getPath(), "auth/login");
                // The principal's name must resolve to an active user, whose login is later used
                // in the session cache key.
                User currentUser = usersControlService.findActiveUserByLogin(principal.getName());
                // The remote login payload combines the current user, the technical user and the
                // connect request.
                RemoteAuthRequestDto req = this.authenticationHelper.makeUserAuthInfo(currentUser, usersControlService.getTechUser(), requestDto);


                // The remote response status is not checked. Only its body is kept, to build the
                // cached session.
                ResponseEntity<ClosedAuthResponseDto> authResponse = requestSenderHelper.sendAuthRequest(url, req);
                ClosedAuthResponseDto authResponseDto = authResponse.getBody();

                // A session is cached only when the path is blank. With a non-blank path the
                // remote login is still sent, but nothing is stored.
                if (requestDto.getPath().isBlank()) {
                    List<String> devicesMac =  this.deviceUrlMaker.getDevicesMac(path);
                    // If no MAC address is found for the path, no session is cached, yet the call
                    // still returns 200.
                    if (!devicesMac.isEmpty()) {

                        // The key joins the device info and the user's login with a slash, so
                        // device info D and login L give the key D/L. Only the first MAC returned
                        // is stored in the session.
                        String key = req.getDeviceInfo() + "/" + currentUser.getLogin();
                        this.remoteSessionCache.addRemoteSession(key, this.authenticationHelper.createRemoteSession(authResponseDto, devicesMac.get(0)));
                    }
                }
                // Returns 200 with no body whenever every call above completed without throwing.
                return new ResponseEntity<>(HttpStatus.OK);
            } catch (DeviceConnectionException ex)  {
                // Device connection failures return 405 with the exception message in the body.
                return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
            } catch (RoleNotFoundException ex) {
                // A missing role returns 404 with the exception message.
                return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.NOT_FOUND);
            } catch (Exception ex) {
                // Any other exception is logged with its stack trace, and the client gets a bare
                // 500.
                log.error(ex.toString(), ex);
                return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
            }
        }
        // Reached only when the license check fails, and returns 409 with a license error message.
        return new ResponseEntity(new ErrorMessageDto("Ошибка лицензии"), HttpStatus.CONFLICT);
    }

    /**
     * Constructor.
     *
     * @param authService bean
     * @param deviceUrlMaker bean
     * @param authenticationHelper bean
     * @param localLicenseBean bean
     */
    public AuthController(
            final AuthService authService,
            final DeviceUrlMaker deviceUrlMaker,
            final AuthHelper authenticationHelper,
            final LocalLicenseBean localLicenseBean,
            final RemoteSessionCache remoteSessionCache,
            final UsersControlService usersControlService,
            final RequestSenderHelper requestSenderHelper
    ) {
        // Spring injects all seven collaborators through this constructor, and both endpoints rely
        // on them.
        this.authService = authService;
        this.deviceUrlMaker = deviceUrlMaker;
        this.authenticationHelper = authenticationHelper;
        this.localLicenseBean = localLicenseBean;
        this.remoteSessionCache = remoteSessionCache;
        this.usersControlService = usersControlService;
        this.requestSenderHelper = requestSenderHelper;
    }
}
