/*
 * Adapts the application's user lookup to Spring Security: an active user found by login becomes a
 * SecurityUser with the stored password and a single role authority.
 */
package ru.solnovex.spo.dc.security;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.exceptions.UserNotFoundException;
import ru.solnovex.spo.dc.users.Roles;

@Service
@RequiredArgsConstructor
public class UserDetailsServiceImpl implements UserDetailsService {
	private final UsersControlService userControlService;
	private final static String ROLE_PREFIX = "ROLE_";

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		try {
			// Only active users are looked up; a UserNotFoundException from this call is rethrown
			// as Spring's UsernameNotFoundException carrying the login.
			User user = userControlService.findActiveUserByLogin(username);
			List<SimpleGrantedAuthority> authorities = new ArrayList<>();
			// Adds exactly one authority, the prefix joined to the role name for the user's role
			// id, so a role named ADMIN becomes ROLE_ADMIN, the form hasRole checks expect.
			authorities.add(new SimpleGrantedAuthority(ROLE_PREFIX + Roles.findRole(user.getRoleId())));
			return new SecurityUser(username, user.getPassword(), authorities);
		} catch (UserNotFoundException e) {
			throw new UsernameNotFoundException(username);
		}
	}


}
