/*
 * Logs a user out through a POST endpoint. It takes the service's technical user, gives it the
 * role id of the Roles constant named in the request, and passes it to AuthService.remoteLogout
 * with the device and user info from the body. It then clears the servlet-side security state
 * through Spring's SecurityContextLogoutHandler and always answers 200 when no exception is
 * thrown.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.RemoteLogoutRequestDto;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.services.AuthService;

@Slf4j
@RestController
@RequiredArgsConstructor
@Tag(name = "Выход из системы")
@RequestMapping("/spo/closed/api/v1/logout")
public class ClosedUnauthController {

    private final AuthService authService;
    private final UserControlService userControlService;

    @PostMapping
    @Operation(summary = "Выход пользователя из учетной записи")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Пользователь не найден")
    })
    public ResponseEntity<HttpStatus> logout(HttpServletRequest request, HttpServletResponse response, @RequestBody RemoteLogoutRequestDto requestDto) {
        // The role string is upper-cased before Roles.valueOf, so "admin" matches ADMIN; an
        // unknown name throws IllegalArgumentException and a null role throws NullPointerException
        // before any logout happens.
        var user = userControlService.getTechUser().setRoleId(Roles.valueOf(requestDto.getRole().toUpperCase()).getId());
        // Runs before the local logout below, while the request's session and security context are
        // still in place.
        authService.remoteLogout(user, request, requestDto.getDeviceInfo(), requestDto.getUserInfo());
        SecurityContextLogoutHandler securityContextLogoutHandler = new SecurityContextLogoutHandler();
        // Spring's handler invalidates the HTTP session by default and clears the security
        // context; it accepts a null Authentication.
        securityContextLogoutHandler.logout(request, response, null);
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
