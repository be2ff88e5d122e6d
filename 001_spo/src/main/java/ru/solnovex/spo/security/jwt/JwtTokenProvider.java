/*
 * Issues HS256-signed JWTs that carry a login as subject and a role claim, pulls them from
 * requests, checks them and turns a valid one into a Spring Authentication. Signing and parsing
 * both take their key from getSecretKey, so the configured secret must not change between issuing
 * and checking a token. The revocation blacklist is consulted only in validateToken;
 * getAuthentication parses again without it. Granted authorities come from the token's role plus
 * that role's action names, looked up through RoleControlService.
 */
package ru.solnovex.spo.security.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import ru.solnovex.spo.config.JwtConfig;
import ru.solnovex.spo.crm.service.RoleControlService;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.security.jwt.blacklist.JwtTokensBlackList;

@Component
@RequiredArgsConstructor
public class JwtTokenProvider {
    /**
     * The trailing space is part of the prefix, so "Bearer abc" yields "abc" while "Bearerabc" is
     * returned unchanged.
     */
    private static final String BEARER_PREFIX = "Bearer ";
    private static final String ROLE_PREFIX = "ROLE_";
    private static final String ROLE = "role";
    /**
     * Only requests whose servlet path starts with this prefix may pass the token as a "token"
     * query parameter instead of a header.
     */
    private static final String FILES_PATH = "/spo-web/api/v1/files/";

    private final JwtConfig jwtConfig;
    private final UserDetailsService userDetailsService;
    private final JwtTokensBlackList jwtTokensBlackList;
    private final RoleControlService roleControlService;

    /**
     * Expiry is jwtConfig.getExpired() seconds after issue: a value of 3600 adds 3,600,000 ms, one
     * hour.
     */
    public String createToken(String login, String role) {
        Claims claims = Jwts.claims().setSubject(login);
        claims.put(ROLE, role);
        Date now = new Date();

        return Jwts.builder()
                .setClaims(claims)
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + jwtConfig.getExpired() * 1000L))
                .signWith(SignatureAlgorithm.HS256, getSecretKey())
                .compact();
    }

    /**
     * Returns the token without its prefix, or null when neither the Authorization header nor, on
     * file paths, the query parameter has non-blank text.
     */
    public String resolveToken(HttpServletRequest request) {
        String token = request.getHeader(HttpHeaders.AUTHORIZATION);
        // The query parameter is read only when the header is missing or blank, so a header always
        // wins.
        if (!StringUtils.hasText(token) && request.getServletPath().startsWith(FILES_PATH)) {
            token = request.getParameter("token");
        }
        if (!StringUtils.hasText(token)) {
            return null;
        }
        return token.startsWith(BEARER_PREFIX) ? token.substring(BEARER_PREFIX.length()) : token;
    }

    /**
     * Never returns false: a revoked, badly signed, malformed or expired token, or the
     * IllegalArgumentException jjwt raises for an empty string, each ends in a
     * JwtAuthenticationException with UNAUTHORIZED.
     */
    public boolean validateToken(String token) {
        // The blacklist is checked before parsing, so a revoked token is rejected even while its
        // signature and expiry are still valid.
        if (jwtTokensBlackList.isTokenInBlackList(token)) {
            throw new JwtAuthenticationException("JWT-токен отозван", HttpStatus.UNAUTHORIZED);
        }
        try {
            Jwts.parser().setSigningKey(getSecretKey()).parseClaimsJws(token);
            return true;
        } catch (JwtException | IllegalArgumentException e) {
            throw new JwtAuthenticationException("JWT-токен просрочен или недействителен", HttpStatus.UNAUTHORIZED);
        }
    }

    public Authentication getAuthentication(String token) {
        // A bad token makes this parse throw jjwt exceptions directly, not
        // JwtAuthenticationException.
        Claims claims = Jwts.parser().setSigningKey(getSecretKey()).parseClaimsJws(token).getBody();
        UserDetails userDetails;
        try {
            userDetails = userDetailsService.loadUserByUsername(claims.getSubject());
        } catch (UsernameNotFoundException e) {
            throw new JwtAuthenticationException("Пользователь не найден", HttpStatus.UNAUTHORIZED);
        }
        // the token's role decides: a remote login acts with the role it asked for, a web login with the user's own
        Roles role = Roles.fromString(claims.get(ROLE, String.class));
        // The list holds the role with the ROLE_ prefix plus one authority per action name of that
        // role; authorities held in userDetails are not used.
        List<GrantedAuthority> authorities = new ArrayList<>();
        authorities.add(new SimpleGrantedAuthority(ROLE_PREFIX + role));
        roleControlService.findById(role.getId()).getActionNames()
                .forEach(action -> authorities.add(new SimpleGrantedAuthority(action)));
        // The credentials are an empty string; passing authorities makes the returned token
        // already authenticated.
        return new UsernamePasswordAuthenticationToken(userDetails, "", authorities);
    }

    /**
     * jjwt reads a String key as Base64, so encoding the UTF-8 secret here makes the HMAC key
     * equal to the secret's raw bytes.
     */
    private String getSecretKey() {
        return Base64.getEncoder().encodeToString(jwtConfig.getSecret().getBytes(StandardCharsets.UTF_8));
    }
}
