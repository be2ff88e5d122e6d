/*
 * Thin subclass of Spring Security's User taking a username, password and authorities, with no
 * fields or behaviour of its own; the account status flags keep the parent's defaults.
 */
package ru.solnovex.spo.dc.security;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class SecurityUser extends User {

	public SecurityUser(String username, String password, Collection<? extends GrantedAuthority> authorities) {
		super(username, password, authorities);
	}
}
