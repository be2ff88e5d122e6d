/*
 * Authentication failure that also carries the HTTP status for the response; JwtTokenProvider
 * raises it with UNAUTHORIZED.
 */
package ru.solnovex.spo.security.jwt;

import lombok.Getter;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;

@Getter
public class JwtAuthenticationException extends AuthenticationException {
    private final HttpStatus httpStatus;

    public JwtAuthenticationException(String msg, HttpStatus httpStatus) {
        super(msg);
        this.httpStatus = httpStatus;
    }
}
