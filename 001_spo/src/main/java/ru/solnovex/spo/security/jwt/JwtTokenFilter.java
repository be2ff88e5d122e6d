/*
 * Authenticates each request from a JWT before the rest of the filter chain runs. The token is
 * read from the request by the provider and validated, and the resulting authentication is stored
 * in the security context. On a JwtAuthenticationException the filter writes a JSON error with the
 * status the exception carries and stops the chain. Requests whose servlet path is in the
 * allowed-URL list skip this filter entirely.
 */
package ru.solnovex.spo.security.jwt;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

import ru.solnovex.spo.config.AllowedUrls;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;

@Component
@AllArgsConstructor
public class JwtTokenFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(JwtTokenFilter.class);

    private final AllowedUrls allowedUrls;

    private final JwtTokenProvider jwtTokenProvider;

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain filterChain) throws IOException, ServletException {
        // Resolution happens outside the try block, so any exception thrown while reading the
        // token is not turned into the JSON error below.
        String token = jwtTokenProvider.resolveToken(request);

        try {
            // With no token the request still continues down the chain, just with no
            // authentication set.
            if (token != null && jwtTokenProvider.validateToken(token)) {
                Authentication auth = jwtTokenProvider.getAuthentication(token);

                if (auth != null) {
                    SecurityContextHolder.getContext().setAuthentication(auth);
                }
            }
        } catch (JwtAuthenticationException ex) {
            // Clearing the context ensures nothing set earlier in this request survives the failed
            // validation.
            SecurityContextHolder.clearContext();
            response.setStatus(ex.getHttpStatus().value());
            response.setContentType("application/json;charset=UTF-8");

            ObjectMapper objectMapper = new ObjectMapper();

            // ErrorMessageDto carries only the exception message, serialized by a fresh
            // ObjectMapper on each failure.
            response.getWriter().write(objectMapper.writeValueAsString(new ErrorMessageDto(
                    ex.getMessage()
            )));

            log.error(ex.getMessage() + " " + request.getRemoteAddr());

            // Returning without calling the chain keeps the request from reaching later filters or
            // the controller.
            return;
        }

        filterChain.doFilter(request, response);
    }

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // Only exact, case-insensitive matches count: with "/api/login" allowed, "/API/LOGIN" is
        // skipped, but "/api/login/" is still filtered.
        return Arrays.asList(allowedUrls.getAllowedUrls()).stream()
                .anyMatch(exclude -> exclude.equalsIgnoreCase(request.getServletPath()));
    }
}
