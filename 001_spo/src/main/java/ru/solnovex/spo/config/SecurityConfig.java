/*
 * Sets up stateless, token-based web security: HTTP basic, form login and CSRF are switched off,
 * CORS is on, and no HTTP session is created. Requests matching the AllowedUrls patterns pass
 * without authentication, and all others must be authenticated. Credentials are checked by a DAO
 * provider built from the user-details service and CustomPasswordEncoder. JwtTokenFilter is placed
 * ahead of the username-password filter, and method-level @PreAuthorize and @PostAuthorize checks
 * are enabled.
 */
package ru.solnovex.spo.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

import ru.solnovex.spo.security.jwt.CustomPasswordEncoder;
import ru.solnovex.spo.security.jwt.JwtTokenFilter;

@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfig {

    /**
     * Couples the user lookup with the BCrypt-backed encoder, so stored passwords must be in a
     * form that CustomPasswordEncoder can match.
     */
    @Bean
    public DaoAuthenticationProvider daoAuthenticationProvider(UserDetailsService userDetailsServiceImpl,
                                                               CustomPasswordEncoder customPasswordEncoder) {
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailsServiceImpl);
        provider.setPasswordEncoder(customPasswordEncoder);
        return provider;
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, AllowedUrls allowedUrls,
                                                   JwtTokenFilter jwtTokenFilter,
                                                   DaoAuthenticationProvider daoAuthenticationProvider) throws Exception {
        // The permitAll matchers must come before anyRequest because matchers are checked in
        // order. With STATELESS, every request has to carry its own credentials.
        http.httpBasic().disable()
                .csrf().disable()
                .formLogin().disable()
                .cors().and()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .authorizeRequests()
                .antMatchers(allowedUrls.getAllowedUrls()).permitAll()
                .anyRequest().authenticated().and()
                .authenticationProvider(daoAuthenticationProvider)
                .addFilterBefore(jwtTokenFilter, UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }
}
