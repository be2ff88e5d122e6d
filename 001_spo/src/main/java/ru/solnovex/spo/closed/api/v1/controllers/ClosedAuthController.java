/*
 * Serves the login endpoint through which a higher-level device signs a user in on this device.
 * The JSON body supplies a login, password, role name, device info and user info. The active user
 * is loaded by login and given the requested role id, then the remote authentication service
 * issues the token. The expiry and token come back in a small response DTO. Authentication
 * failures become 403 and an unknown role becomes 404, both with an empty body.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.ClosedAuthResponseDto;
import ru.solnovex.spo.closed.api.v1.dto.RemoteAuthRequestDto;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.exceptions.RoleNotFoundException;
import ru.solnovex.spo.primitives.AuthInfo;
import ru.solnovex.spo.services.AuthService;

@RestController
@Tag(name = "Подключение с вышестоящего устройства")
@RequestMapping("/spo/closed/api/v1/auth")
public class ClosedAuthController {

    /**
     * Used only to log failed authentication attempts.
     */
    private static final Logger log = LoggerFactory.getLogger(ClosedAuthController.class);

    private final AuthService authService;
    private final UserControlService userControlService;

    @PostMapping(value = "/login")
    @Operation(summary = "Авторизация пользователя")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "403", description = "Ошибка авторизации"),
            @ApiResponse(responseCode = "404", description = "Роль не найдена")
    })
    public ResponseEntity<ClosedAuthResponseDto> login(@RequestBody RemoteAuthRequestDto request) {

        try {
            String remoteDeviceInfo = request.getDeviceInfo();
            // The role name is upper-cased before the enum lookup, so "admin" and "Admin" both
            // resolve to a constant named ADMIN.
            Roles role = Roles.valueOf(request.getRole().toUpperCase());

            // setRoleId returns the user, so the chained call yields the loaded user with the role
            // taken from the request rather than any stored role, and that role is what
            // authentication sees.
            User user = userControlService.findActiveUserByLogin(request.getLogin()).setRoleId(role.getId());
            AuthInfo authInfo = authService.authenticateRemote(
                    user, request.getPassword(), remoteDeviceInfo, request.getUserInfo());

            return ResponseEntity.ok(createAuthResponseDto(authInfo));
        } catch (AuthenticationException ex) {
            // The whole request object is logged together with the stack trace.
            log.error(request.toString(), ex);
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        } catch (RoleNotFoundException ex) {
            // Answered as 404 with no body and, unlike the 403 branch, without logging.
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Copies only the expiry and token from the authentication result; anything else in it is not
     * returned to the caller.
     */
    public ClosedAuthResponseDto createAuthResponseDto(AuthInfo authInfo) {
        return new ClosedAuthResponseDto(
                authInfo.getExpires(),
                authInfo.getToken());
    }

    public ClosedAuthController(final AuthService authService, final UserControlService userControlService) {
        this.authService = authService;
        this.userControlService = userControlService;
    }
}
