/*
 * REST endpoint that lets a logged-in administrator or operator confirm their own password. It
 * looks up the active user by the authenticated principal's name, then checks the submitted plain
 * password against the stored encoded one with the custom encoder. The response carries only a
 * status: 200 on a match, 403 on a mismatch, and 404 when no active user is found for that login.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.exceptions.UserNotFoundException;
import ru.solnovex.spo.security.jwt.CustomPasswordEncoder;
import ru.solnovex.spo.web.api.v1.dto.requests.CheckAccessRequestDto;

@RestController
@RequestMapping("/spo-web/api/v1/access")
@Tag(name = "Проверка доступа")
public class AccessController {

    private static final Logger log = LoggerFactory.getLogger(AccessController.class);

    private final UserControlService userControlService;
    private final CustomPasswordEncoder customPasswordEncoder;

    @PostMapping
    @PreAuthorize("hasAnyRole('ADMINISTRATOR', 'OPERATOR')")
    @Operation(summary = "Проверка пароля пользователя")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "403", description = "Неверный пароль")
    })
    public ResponseEntity<HttpStatus> checkAccess(@RequestBody CheckAccessRequestDto request, Principal principal) {
        try {
            final User user = userControlService.findActiveUserByLogin(principal.getName());
            // matches takes the raw password first and the stored encoded value second; swapping
            // the arguments would compare them the wrong way round.
            if (customPasswordEncoder.matches(request.getPassword(), user.getPassword())) {
                return new ResponseEntity<>(HttpStatus.OK);
            } else {
                return new ResponseEntity<>(HttpStatus.FORBIDDEN);
            }
        } catch (UserNotFoundException e) {
            // When the lookup throws UserNotFoundException, the error is logged with its stack
            // trace and the request gets 404.
            log.error(e.toString(), e);
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    public AccessController(final UserControlService userControlService,
                            final CustomPasswordEncoder customPasswordEncoder) {
        this.userControlService = userControlService;
        this.customPasswordEncoder = customPasswordEncoder;
    }
}
