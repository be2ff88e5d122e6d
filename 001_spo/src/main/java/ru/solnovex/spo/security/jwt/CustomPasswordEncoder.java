/*
 * Spring component that hashes and checks passwords by delegating to one BCryptPasswordEncoder,
 * which SecurityConfig installs in the DAO authentication provider.
 */
package ru.solnovex.spo.security.jwt;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

@Component
public class CustomPasswordEncoder implements PasswordEncoder {
    private final BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();

    @Override
    public String encode(CharSequence rawPassword) {
        return encoder.encode(rawPassword);
    }

    /**
     * BCrypt embeds a random salt in each hash, so equal passwords encode differently and must be
     * compared here, not as strings.
     */
    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        return encoder.matches(rawPassword, encodedPassword);
    }
}
