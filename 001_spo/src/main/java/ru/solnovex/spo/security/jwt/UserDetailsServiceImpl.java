/*
 * Loads a user for Spring Security by login from the active-user lookup, and gives it exactly one
 * authority built from its role id. A missing user is reported as the UsernameNotFoundException
 * that Spring's authentication providers expect.
 */
package ru.solnovex.spo.security.jwt;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.exceptions.UserNotFoundException;

@Service("userDetailsServiceImpl")
@AllArgsConstructor
public class UserDetailsServiceImpl implements UserDetailsService {
    private final UserControlService userControlService;

    private static final String ROLE_PREFIX = "ROLE_";

    @Override
    public UserDetails loadUserByUsername(String login) throws UsernameNotFoundException {
        try {
            User user = userControlService.findActiveUserByLogin(login);
            List<SimpleGrantedAuthority> authorities = new ArrayList<>();
            // The authority is "ROLE_" plus the role's string form; a role that prints as ADMIN
            // becomes "ROLE_ADMIN", the same format AuthService uses for remote logins.
            authorities.add(new SimpleGrantedAuthority(ROLE_PREFIX + Roles.findRole(user.getRoleId())));

            return new SecurityUser(login, user.getPassword(), authorities);
        } catch (UserNotFoundException e) {
            // Only the login is carried into the new exception; the original exception is dropped.
            throw new UsernameNotFoundException(login);
        }
    }
}
