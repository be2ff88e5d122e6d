/*
 * Binds the JWT signing secret and token lifetime from the jwt.token properties; JwtTokenProvider
 * reads both through the getters and multiplies the lifetime by 1000.
 */
package ru.solnovex.spo.dc.config;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Getter
@Configuration
public class JwtConfig {

    @Value("${jwt.token.secret}")
    private String secret;

    /**
     * Время жизни токена (с)
     */
    @Value("${jwt.token.expired}")
    private Long expired;
}
