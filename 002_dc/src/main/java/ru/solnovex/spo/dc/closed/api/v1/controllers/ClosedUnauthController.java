/*
 * Logs a user out of a connected device, of this node, or both, depending on the request path.
 * When the path resolves to at least one device MAC, the cached remote session for that user on
 * the first MAC supplies the token for a forwarded logout call. When the path is empty, a
 * technical user is given the requested role and logged out through AuthService, and the servlet
 * security context is then cleared. The endpoint catches nothing, so exceptions from the cache,
 * the forwarding call or role parsing reach Spring's own error handling.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.auth.AuthService;
import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.cache.RemoteSessionCache;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.users.Roles;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteLogoutRequestDto;

@RestController
@RequestMapping("/spo-dc/closed/api/v1/logout")
@Tag(name = "Выход из системы")
@RequiredArgsConstructor
public class ClosedUnauthController {

    private final static Logger log = LoggerFactory.getLogger(ClosedUnauthController.class);
    private final AuthService authService;
    private final DeviceUrlMaker deviceUrlMaker;
    private final RemoteSessionCache remoteSessionCache;
    private final UsersControlService userControlService;
    private final RequestSenderHelper requestSenderHelper;

    @PostMapping()
    @Operation(summary = "Выход пользователя из учетной записи")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Пользователь не найден")
    })
    public ResponseEntity<HttpStatus> logout(HttpServletRequest request, HttpServletResponse response,
                                             @RequestBody RemoteLogoutRequestDto requestDto,
                                             Principal principal) {
        String path = requestDto.getPath();
        // Only the first MAC of the returned list is used below; an empty list skips forwarding
        // entirely.
        List<String> deviceMac = deviceUrlMaker.getDevicesMac(path);
        if (!deviceMac.isEmpty()) {
            String url = deviceUrlMaker.bakeUrl(requestDto, requestDto.getPath(), "logout");
            // Sessions are cached per device-info/login pair and MAC, for example deviceInfo
            // "tablet" and login "op1" give key "tablet/op1".
            RemoteSession remoteSession = remoteSessionCache.getUserRemoteSession(requestDto.getDeviceInfo() +
                    "/" + requestDto.getLogin(), deviceMac.get(0));
            // The device receives the token from the cached session, so a missing cache entry
            // would fail here before any local logout.
            requestSenderHelper.sendLogoutRequest(remoteSession.getToken(), url, requestDto);
        }

        // Only a zero-length path takes the local branch, so a path of spaces does neither this
        // nor, unless it maps to MACs, the remote call.
        if (path.isEmpty()) {
            // The role name is upper-cased to match the Roles constant; an unknown name makes
            // valueOf throw IllegalArgumentException.
            User user = userControlService.getTechUser().setRoleId(Roles.valueOf(
                    requestDto.getRole().toUpperCase()).getId());
            authService.remoteLogout(user, request, requestDto.getDeviceInfo(), requestDto.getUserInfo());

            SecurityContextLogoutHandler securityContextLogoutHandler = new SecurityContextLogoutHandler();
            // Passing null authentication still invalidates the session and clears the security
            // context for this request.
            securityContextLogoutHandler.logout(request, response, null);
        }
        // The response is 200 whenever no exception escapes, even if neither branch ran.
        return new ResponseEntity(HttpStatus.OK);
    }
}
