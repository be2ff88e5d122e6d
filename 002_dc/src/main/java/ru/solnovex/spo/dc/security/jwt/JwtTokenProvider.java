/*
 * Issues and checks HS256 JWTs signed with the UTF-8 bytes of the configured secret. A token
 * carries the login as subject and a role claim. resolveToken pulls it from the Authorization
 * header, validateToken rejects blacklisted or unparsable tokens, and getAuthentication reloads
 * the user and builds an authentication with one ROLE_ authority. Rejections surface as
 * JwtAuthenticationException with status 401 instead of a false result.
 */
package ru.solnovex.spo.dc.security.jwt;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.config.JwtConfig;
import ru.solnovex.spo.dc.security.jwt.blacklist.JwtTokensBlackList;
import ru.solnovex.spo.dc.users.Roles;

@Component
@RequiredArgsConstructor
public class JwtTokenProvider {

  private static final String AUTHORIZATION = "Authorization";
  private static final String BEARER = "Bearer ";
  private static final String ROLE = "role";
  private static final String ROLE_PREFIX = "ROLE_";
  private static final String INVALID_TOKEN = "JWT токен недействителен или просрочен";

  private final JwtConfig jwtConfig;
  private final JwtTokensBlackList jwtTokensBlackList;
  private final UserDetailsService userDetailsService;

  /**
   * Expiry is issue time plus the configured lifetime times 1000: 3600 puts it one hour after now.
   * A null lifetime throws NullPointerException on unboxing.
   */
  public String createToken(String login, String roleName) {
    Claims claims = Jwts.claims().setSubject(login);
    claims.put(ROLE, roleName);
    Date now = new Date();
    return Jwts.builder()
        .setClaims(claims)
        .setIssuedAt(now)
        .setExpiration(new Date(now.getTime() + jwtConfig.getExpired() * 1000L))
        .signWith(SignatureAlgorithm.HS256, key())
        .compact();
  }

  /**
   * The blacklist is checked before parsing, so a revoked token is refused even while its
   * signature and expiry are still good; parsing then checks signature and expiry. It never
   * returns false: every rejection throws.
   */
  public boolean validateToken(String token) {
    if (jwtTokensBlackList.isTokenInBlackList(token)) {
      throw new JwtAuthenticationException(INVALID_TOKEN, HttpStatus.UNAUTHORIZED);
    }
    try {
      getClaims(token);
      return true;
    } catch (JwtException | IllegalArgumentException e) {
      throw new JwtAuthenticationException(INVALID_TOKEN, HttpStatus.UNAUTHORIZED);
    }
  }

  /**
   * Parses the token again, and here parse errors propagate as jjwt exceptions, so validateToken
   * belongs before this call. The single authority comes from the token's role claim, not from the
   * loaded user's authorities: it is ROLE_ followed by the text of what Roles.fromString returns.
   */
  public Authentication getAuthentication(String token) {
    Claims claims = getClaims(token);
    try {
      UserDetails userDetails = userDetailsService.loadUserByUsername(claims.getSubject());
      return new UsernamePasswordAuthenticationToken(userDetails, "", AuthorityUtils.createAuthorityList(
          ROLE_PREFIX + Roles.fromString(claims.get(ROLE, String.class))));
    } catch (UsernameNotFoundException e) {
      throw new JwtAuthenticationException(INVALID_TOKEN, HttpStatus.UNAUTHORIZED);
    }
  }

  /**
   * Strips the Bearer prefix when present; any other header value comes back unchanged, and a
   * missing header gives null.
   */
  public String resolveToken(HttpServletRequest request) {
    String token = request.getHeader(AUTHORIZATION);
    if (token != null && token.startsWith(BEARER)) {
      return token.substring(BEARER.length());
    }
    return token;
  }

  private Claims getClaims(String token) {
    return Jwts.parser().setSigningKey(key()).parseClaimsJws(token).getBody();
  }

  /**
   * Rebuilt from the secret on every call, so changing jwt.token.secret makes every token signed
   * with the old one fail verification.
   */
  private byte[] key() {
    return jwtConfig.getSecret().getBytes(StandardCharsets.UTF_8);
  }
}
