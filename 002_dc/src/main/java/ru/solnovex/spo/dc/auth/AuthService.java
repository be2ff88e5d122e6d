/*
 * Authenticates users either by local login and password or on behalf of a remote device, and
 * handles the matching logouts. Both login paths resolve the user's role and issue a JWT built
 * from the login and role name. They then open a user session, which supplies the reported expiry,
 * and record a login event. The remote path also places the authentication into the current
 * security context. Logouts record an event first and then add the request's token to the
 * blacklist. Events carry the role name for local actions and the device and user info for remote
 * ones.
 */
package ru.solnovex.spo.dc.auth;

import java.util.Set;
import java.util.stream.Collectors;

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

import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.model.UserSession;
import ru.solnovex.spo.dc.crm.service.UserSessionsControlService;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.events.EventParams;
import ru.solnovex.spo.dc.events.Events;
import ru.solnovex.spo.dc.events.EventsFactory;
import ru.solnovex.spo.dc.security.jwt.JwtTokenProvider;
import ru.solnovex.spo.dc.security.jwt.blacklist.JwtTokensBlackList;
import ru.solnovex.spo.dc.users.Roles;

/**
 * Сервис для авторизации пользователей
 */
@Service
@AllArgsConstructor
public class AuthService {

    private final static Logger log = LoggerFactory.getLogger(AuthService.class);
    private final EventsFactory eventsFactory;
    private final JwtTokenProvider jwtTokenProvider;
    private final JwtTokensBlackList jwtTokensBlackList;
    private final UsersControlService userControlService;
    private final DaoAuthenticationProvider daoAuthenticationProvider;
    private final UserSessionsControlService userSessionControlService;

    public AuthInfo authenticate(final String login, final String password) {
        // The user is loaded before the credentials are checked, and the role used for the token
        // and permissions comes from this record's role id.
        User user = userControlService.findNotDeletedUserByLogin(login);
        // The provider throws an AuthenticationException when the credentials are rejected, so a
        // failed login creates no token, session or event. Its returned Authentication is not
        // kept.
        this.daoAuthenticationProvider.authenticate(new UsernamePasswordAuthenticationToken(login, password));
        Roles role = Roles.findRole(user.getRoleId());
        AuthInfo authInfo = this.makeAuthInfo(user, role);
        createEventOnUserLogin(user, role);
        return authInfo;
    }

    public AuthInfo authenticateRemote(User user, String password,
                                       String deviceInfo, String userInfo) {
        // The supplied password must equal the user's stored password value exactly. Otherwise
        // BadCredentialsException is thrown and nothing else happens.
        if (password.equals(user.getPassword())) {
            Roles role = Roles.findRole(user.getRoleId());
            // Credentials are null, and the single authority is "ROLE_" followed by the role's
            // string form.
            Authentication authentication = new UsernamePasswordAuthenticationToken(user, null,
                    AuthorityUtils.createAuthorityList("ROLE_" + role));
            SecurityContextHolder.getContext().setAuthentication(authentication);
            AuthInfo authInfo = this.makeAuthInfo(user, role);
            this.createEventOnRemoteLogin(user, deviceInfo, userInfo);
            return authInfo;
        } else {
            throw new BadCredentialsException("Rejected!");
        }

    }

    /**
     * Выполняет выход пользователя: создает событие и добавляет токен в BlackList
     * @param httpRequest исходный запрос
     */
    public void logout(final HttpServletRequest httpRequest, String login) {
        // The event is recorded before the token is blacklisted, so the user lookup in
        // makeEventOnLogout runs while the request is still being handled with its token.
        this.makeEventOnLogout(login);
        this.addTokenToBlackList(httpRequest);
    }

    public void remoteLogout(User user, HttpServletRequest httpRequest,
                             String deviceInfo, String userInfo) {
        this.createEventOnRemoteLogout(user, deviceInfo, userInfo);
        this.addTokenToBlackList(httpRequest);
    }

    /**
     * Создает событие при логгауте пользователя
     */
    private void makeEventOnLogout(String login) {
        // Looks the user up among active users, unlike local login, which uses the not-deleted
        // lookup.
        User user = userControlService.findActiveUserByLogin(login);
        Roles role = Roles.findRole(user.getRoleId());
        createEventOnUserLogout(user, role);
    }

    /**
     * Создает событие при входе пользователя
     */
    private void createEventOnUserLogin(User user, Roles role) {
        eventsFactory.createEvent(Events.USER_LOGIN, user, buildComment(role));
    }

    /**
     * Создает событие при выходе пользователя
     */
    private void createEventOnUserLogout(User user, Roles role) {
        eventsFactory.createEvent(Events.USER_LOGOUT, user, buildComment(role));
    }

    private void createEventOnRemoteLogin(User user, String deviceInfo, String userInfo) {
        eventsFactory.createEvent(Events.REMOTE_USER_LOGIN, user, buildInfo(deviceInfo, userInfo));
    }

    private void createEventOnRemoteLogout(User user, String deviceInfo, String userInfo) {
        eventsFactory.createEvent(Events.REMOTE_USER_LOGOUT, user, buildInfo(deviceInfo, userInfo));
    }

    private EventParams buildComment(Roles role) {
        return EventParams.builder().comment(role.getName()).build();
    }

    private EventParams buildInfo(String deviceInfo, String userInfo) {
        return EventParams.builder()
                .comment(deviceInfo)
                .secondComment(userInfo).build();
    }

    /**
     * Добавляет текущий токен в BlackList
     * @param httpServletRequest исходный http запрос
     */
    private void addTokenToBlackList(final HttpServletRequest httpServletRequest) {
        // The token resolved from the request is added to the blacklist as returned by
        // resolveToken.
        String token = jwtTokenProvider.resolveToken(httpServletRequest);
        jwtTokensBlackList.addToken(token);
    }

    /**
     * Создает авторизационный ответ
     * @param user исходная модель пользователя
     */
    private AuthInfo makeAuthInfo(final User user, Roles role) {
        String token = jwtTokenProvider.createToken(user.getLogin(), role.getName());
        // Each action name is lower-cased into a set, so duplicates collapse; for example, an
        // action named VIEW_EVENTS becomes "view_events".
        Set<String> permissions = role.getActions().stream().map(r -> r.name()
                .toLowerCase()).collect(Collectors.toSet());
        // The session is created with the freshly issued token, and its expiry is the one reported
        // in the returned AuthInfo.
        UserSession userSession = userSessionControlService.createSession(user, token);
        return new AuthInfo().setUser(user).setPermissions(permissions)
                .setExpires(userSession.getExpires()).setToken(token);
    }
}
