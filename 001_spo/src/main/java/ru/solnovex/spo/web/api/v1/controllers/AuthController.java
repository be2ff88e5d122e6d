/*
 * Handles login and logout under /spo-web/api/v1/auth. Login passes the credentials to AuthService
 * and builds the reply from the returned AuthInfo: user id, a display name from
 * DefaultUserNameCreator, the token and the role name in lower case. Each expected failure maps to
 * a status code. Logout runs in a fixed order: AuthService is told first, using the principal's
 * name, and only if that succeeds is the Spring Security context cleared.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.exceptions.UserDisabledException;
import ru.solnovex.spo.exceptions.UserNotFoundException;
import ru.solnovex.spo.primitives.AuthInfo;
import ru.solnovex.spo.services.AuthService;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.requests.AuthenticationRequestDto;
import ru.solnovex.spo.web.api.v1.dto.responses.AuthenticationResponseDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;
import ru.solnovex.spo.web.api.v1.ui.text.DefaultUserNameCreator;

@RestController
@Tag(name = "Авторизация")
@RequestMapping("/spo-web/api/v1/auth")
public class AuthController {
    private static final Logger log = LoggerFactory.getLogger(AuthController.class);
    private final AuthService authService;
    private final DefaultUserNameCreator defaultUserNameCreator;

    @PostMapping
    @Operation(summary = "Авторизация пользователя")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "403", description = "Неверный логин или пароль"),
            @ApiResponse(responseCode = "409", description = "Учетная запись пользователя отключена администратором")
    })
    public ResponseEntity<AuthenticationResponseDto> authenticate(@RequestBody AuthenticationRequestDto request) {
        try {
            // An unknown user and any other AuthenticationException both yield a bodiless 403, so
            // the client cannot tell them apart. Only a disabled account gets a body.
            return ResponseEntity.ok(createAuthenticationResponseDto(authService.authenticate(request.getLogin(), request.getPassword())));
        } catch (UserNotFoundException e) {
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        } catch (UserDisabledException userDisabledException) {
            // The raw ResponseEntity lets an ErrorMessageDto body go out where the method declares
            // AuthenticationResponseDto, carrying the USER_DISABLED code with 409.
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.USER_DISABLED), HttpStatus.CONFLICT);
        } catch (AuthenticationException e) {
            // Only this branch logs, with the submitted login as the message; not-found and
            // disabled cases are silent.
            log.error(request.getLogin(), e);
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        }
    }

    @GetMapping("/logout")
    @Operation(summary = "Выход пользователя из учетной записи")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Пользователь не найден")
    })
    public ResponseEntity<HttpStatus> logout(HttpServletRequest request, HttpServletResponse response, Principal principal) {
        try {
            // principal.getName() is called without a null check, so this relies on the request
            // being authenticated.
            authService.logout(request, principal.getName());
        } catch (UserNotFoundException e) {
            log.error(e.toString(),e);
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        // Reached only after AuthService accepted the logout; a 404 return skips it and leaves the
        // security context in place. Passing null authentication is allowed; the handler's
        // defaults invalidate the HTTP session and clear the SecurityContextHolder.
        SecurityContextLogoutHandler securityContextLogoutHandler = new SecurityContextLogoutHandler();
        securityContextLogoutHandler.logout(request, response, null);
        return new ResponseEntity<>(HttpStatus.OK);
    }

    private AuthenticationResponseDto createAuthenticationResponseDto(AuthInfo authInfo) {
        User user = authInfo.getUser();
        // The role is resolved from the user's role id, and its string form is lower-cased, so a
        // role printing as ANALYST is sent as analyst. String.valueOf turns a null lookup result
        // into the text null instead of throwing.
        return new AuthenticationResponseDto(
                user.getId(),
                defaultUserNameCreator.makeFullUserName(user),
                authInfo.getToken(),
                String.valueOf(Roles.findRole(user.getRoleId())).toLowerCase());
    }

    public AuthController(final AuthService authService, final DefaultUserNameCreator defaultUserNameCreator) {
        this.authService = authService;
        this.defaultUserNameCreator = defaultUserNameCreator;
    }
}
