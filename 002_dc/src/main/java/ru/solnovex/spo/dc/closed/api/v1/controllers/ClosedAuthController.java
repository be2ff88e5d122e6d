/*
 * Handles login requests arriving from an upstream device. With a blank path the login is
 * performed on this device through the auth service's remote authentication. Otherwise the request
 * is forwarded to the device addressed by the path, and a remote session built from that device's
 * reply is cached under the device info and remote login. Authentication failures become 403 and
 * RoleNotFoundException becomes 404.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.auth.AuthInfo;
import ru.solnovex.spo.dc.auth.AuthService;
import ru.solnovex.spo.dc.cache.RemoteSessionCache;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedAuthResponseDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.toolbox.ClosedAuthHelper;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.exceptions.RoleNotFoundException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.users.Roles;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteAuthRequestDto;

/**
 * <p>
 * Контроллер для подключения с вышестоящих устройств
 */
@Tag(name = "Подключение с вышестоящего устройства")
@RestController
@AllArgsConstructor
@RequestMapping("/spo-dc/closed/api/v1/auth")
public class ClosedAuthController {

    private final static Logger log = LoggerFactory.getLogger(ClosedAuthController.class);
    private final AuthService authService;
    private final DeviceUrlMaker deviceUrlMaker;
    private final RemoteSessionCache remoteSessionCache;
    private final UsersControlService userControlService;
    private final RequestSenderHelper requestSenderHelper;
    private final ClosedAuthHelper authenticationHelper;

    /**
     * <p>
     * Выполняет авторизацию пользователя на этом устройстве
     * или пересылает ее устройству по указанному пути
     *
     * @param request - запрос аутентификации
     */
    @Operation(summary = "Авторизация пользователя")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "403", description = "Ошибка авторизации"),
            @ApiResponse(responseCode = "404", description = "Роль не найдена")})
    @PostMapping("/login")
    public ResponseEntity<ClosedAuthResponseDto> login(@RequestBody RemoteAuthRequestDto request) {
        try {
            String path = request.getPath();
            String remoteDeviceInfo = request.getDeviceInfo();
            // The requested role is upper-cased and matched by constant name, so "admin" selects
            // ADMIN.
            final Roles role = Roles.valueOf(request.getRole().toUpperCase());
            // The loaded user is given the requested role's id, so token and permissions follow
            // the role named in the request rather than the previously stored one.
            final User user = userControlService.findActiveUserByLogin(request.getLogin()).setRoleId(role.getId());
            // A path that is empty or only whitespace means this device is the target of the
            // login.
            if (path.isBlank()) {
                AuthInfo authInfo = authService.authenticateRemote(user, request.getPassword(), remoteDeviceInfo, request.getUserInfo());
                return ResponseEntity.ok(authenticationHelper.createAuthResponseDto(authInfo));
            } else {
                // The target URL is built from the request and its path with the "auth/login"
                // suffix.
                String url = deviceUrlMaker.bakeUrl(request, request.getPath(), "auth/login");
                final ClosedAuthResponseDto authResponseDto = requestSenderHelper.sendAuthRequest(url, request).getBody();
                // Only the first MAC address returned for the path is used for the cached session.
                List<String> deviceMac = deviceUrlMaker.getDevicesMac(path);
                if (!deviceMac.isEmpty() && authResponseDto != null) {
                    // The cache key joins device info and remote login with a slash; for example,
                    // "terminal-1" and "operator" give "terminal-1/operator".
                    String key = request.getDeviceInfo() + "/" + request.getRemoteLogin();
                    remoteSessionCache.addRemoteSession(key, authenticationHelper.createRemoteSession(authResponseDto, deviceMac.get(0)));
                }
                // The forwarding branch answers 200 with an empty body whether or not a session
                // was cached.
                return new ResponseEntity<>(HttpStatus.OK);
            }
        } catch (AuthenticationException ex) {
            log.error(request.toString(), ex);
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        } catch (RoleNotFoundException ex) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

}
