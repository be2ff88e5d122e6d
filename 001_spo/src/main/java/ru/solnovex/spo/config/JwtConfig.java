/*
 * JWT secret and token lifetime from properties; the lifetime text is converted to Long at
 * injection.
 */
package ru.solnovex.spo.config;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Getter
@Component
public class JwtConfig {
    @Value("${jwt.token.secret}")
    private String secret;

    @Value("${jwt.token.expired}")
    private Long expired;
}
