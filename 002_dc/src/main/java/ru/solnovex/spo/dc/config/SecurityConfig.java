/*
 * Sets up stateless, token-based HTTP security. A BCrypt encoder and a DAO provider check login
 * credentials, and the filter chain leaves the URLs from AllowedUrls open while every other
 * request must be authenticated, with JwtTokenFilter running ahead of the username/password
 * filter. Method-level pre/post authorization annotations are enabled too.
 */
package ru.solnovex.spo.dc.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

import ru.solnovex.spo.dc.security.AllowedUrls;
import ru.solnovex.spo.dc.security.jwt.JwtTokenFilter;

@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfig {

    /**
     * BCrypt adds a random salt to each hash, so one password encodes differently each time;
     * stored values must be checked with matches, not compared as strings.
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    /**
     * Checks credentials by loading the user through UserDetailsService and comparing the given
     * password with the stored hash using the encoder above.
     */
    @Bean
    public DaoAuthenticationProvider daoAuthenticationProvider(UserDetailsService userDetailsService,
                                                               PasswordEncoder passwordEncoder) {
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailsService);
        provider.setPasswordEncoder(passwordEncoder);
        return provider;
    }

    // JwtTokenFilter передаётся параметром метода, чтобы не было цикла зависимостей через PasswordEncoder
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http, JwtTokenFilter jwtTokenFilter,
                                           AllowedUrls allowedUrls) throws Exception {
        // Order inside authorizeRequests matters: the permitAll matchers must come before
        // anyRequest().authenticated(), which has to be the last rule. STATELESS means no HTTP
        // session is created or used, so every request must carry its own token; CSRF protection,
        // HTTP Basic and form login are all switched off.
        http.cors()
                .and().csrf().disable()
                .httpBasic().disable()
                .formLogin().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and().authorizeRequests()
                .antMatchers(allowedUrls.getAllowedUrls()).permitAll()
                .anyRequest().authenticated()
                .and().addFilterBefore(jwtTokenFilter, UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }
}
