/*
 * Handles local and remote logins and logouts. A local login looks up the not-deleted user and
 * checks the credentials through DaoAuthenticationProvider. It then issues a JWT carrying the role
 * name, opens a session holding the role's permissions and the token, records a USER_AUTH event,
 * and returns all of this as AuthInfo. A remote login compares the password directly with the
 * stored value, puts an authentication into the security context, and issues the token and session
 * the same way. Each logout records an event and then blacklists the token found on the request.
 */
package ru.solnovex.spo.services;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.Role;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.model.UserSession;
import ru.solnovex.spo.crm.service.RoleControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.crm.service.UserSessionControlService;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.primitives.AuthInfo;
import ru.solnovex.spo.security.jwt.JwtTokenProvider;
import ru.solnovex.spo.security.jwt.blacklist.JwtTokensBlackList;

@Service
@AllArgsConstructor
public class AuthService {

    private static final Logger log = LoggerFactory.getLogger(AuthService.class);

    private final EventsFactory eventsFactory;
    private final JwtTokenProvider jwtTokenProvider;
    private final UserControlService userControlService;
    private final RoleControlService roleControlService;
    private final JwtTokensBlackList jwtTokensBlackList;
    private final UserSessionControlService userSessionControlService;
    private final DaoAuthenticationProvider daoAuthenticationProvider;

    public AuthInfo authenticate(String login, String password) {
        // The user is looked up before the password is checked, so whatever this lookup does for
        // an unknown login happens first.
        User user = userControlService.findNotDeletedUserByLogin(login);

        // The result is discarded; the call acts only as a check, and a failed check throws an
        // AuthenticationException before any token, session or event is created.
        daoAuthenticationProvider.authenticate(new UsernamePasswordAuthenticationToken(login, password));

        Role role = roleControlService.findById(user.getRoleId());
        String token = jwtTokenProvider.createToken(login, role.getName());
        // The role's action names become the permissions, both stored in the session and returned
        // to the caller.
        Set<String> permissions = role.getActionNames();
        UserSession userSession = userSessionControlService.createSession(user, permissions, token);

        // The event is recorded only after the session exists, so a login that fails earlier
        // leaves no USER_AUTH event.
        createEventOnUserLogin(user, role);

        return new AuthInfo()
                .setUser(user)
                .setPermissions(permissions)
                .setToken(token)
                .setExpires(userSession.getExpiresTime());
    }

    public AuthInfo authenticateRemote(User user, String password, String deviceInfo, String userInfo) {
        // The supplied password is compared with the stored value by String.equals, without going
        // through DaoAuthenticationProvider.
        if (password.equals(user.getPassword())) {
            Roles role = Roles.findRole(user.getRoleId());
            // The principal is the User object, with null credentials and a single
            // "ROLE_"-prefixed authority in the same format UserDetailsServiceImpl produces.
            Authentication authentication = new UsernamePasswordAuthenticationToken(user, null, AuthorityUtils.createAuthorityList("ROLE_" + role));
            SecurityContextHolder.getContext().setAuthentication(authentication);
            // The Roles value only feeds the authority; the Role entity is loaded separately for
            // its name and action names.
            AuthInfo authInfo = makeAuthInfo(user, roleControlService.findById(user.getRoleId()));
            createEventOnRemoteLogin(user, deviceInfo, userInfo);
            return authInfo;
        }

        // Any mismatch lands here, so the remote caller gets no reason beyond "Rejected!".
        throw new BadCredentialsException("Rejected!");
    }

    /**
     * The event is recorded first; if finding the active user fails, the token is never
     * blacklisted.
     */
    public void logout(HttpServletRequest httpRequest, String login) {
        makeEventOnLogout(login);

        addTokenToBlackList(httpRequest);
    }

    public void remoteLogout(User user, HttpServletRequest httpRequest, String deviceInfo, String userInfo) {
        createEventOnRemoteLogout(user, deviceInfo, userInfo);

        addTokenToBlackList(httpRequest);
    }

    private void makeEventOnLogout(String login) {
        User user = userControlService.findActiveUserByLogin(login);
        Role role = roleControlService.findById(user.getRoleId());

        createEventOnUserLogout(user, role);
    }

    /**
     * The returned Event is ignored by the only caller.
     */
    private Event createEventOnUserLogout(User user, Role role) {
        return eventsFactory.createEvent(Events.USER_LOGOUT, user, buildComment(role));
    }

    /**
     * The token comes from the request, not from the login argument. The blacklist map is a
     * ConcurrentHashMap, which rejects null keys, so this relies on the request carrying a token.
     */
    private void addTokenToBlackList(HttpServletRequest httpServletRequest) {
        String token = jwtTokenProvider.resolveToken(httpServletRequest);
        jwtTokensBlackList.addToken(token);
    }

    private Event createEventOnUserLogin(User user, Role role) {
        return eventsFactory.createEvent(Events.USER_AUTH, user, buildComment(role));
    }

    private void createEventOnRemoteLogin(User user, String deviceInfo, String userInfo) {
        eventsFactory.createEvent(Events.REMOTE_USER_LOGIN, user, buildInfo(deviceInfo, userInfo));
    }

    private void createEventOnRemoteLogout(User user, String deviceInfo, String userInfo) {
        eventsFactory.createEvent(Events.REMOTE_USER_LOGOUT, user, buildInfo(deviceInfo, userInfo));
    }

    /**
     * The role name becomes the event comment, so login and logout events record the role the user
     * held.
     */
    private EventParams buildComment(Role role) {
        return EventParams.builder().comment(role.getName()).build();
    }

    private EventParams buildInfo(String deviceInfo, String userInfo) {
        // For userInfo "operator" and deviceInfo "tablet-1" the comment is "operator(tablet-1)"; a
        // null part shows as "null".
        return EventParams.builder().comment(userInfo + "(" + deviceInfo + ")").build();
    }

    /**
     * These are the same token, permission and session steps as in authenticate, except that the
     * login is taken from the User.
     */
    private AuthInfo makeAuthInfo(User user, Role role) {
        String token = jwtTokenProvider.createToken(user.getLogin(), role.getName());
        Set<String> permissions = role.getActionNames();
        UserSession userSession = userSessionControlService.createSession(user, permissions, token);

        return new AuthInfo()
                .setUser(user)
                .setPermissions(permissions)
                .setExpires(userSession.getExpiresTime())
                .setToken(token);
    }
}
