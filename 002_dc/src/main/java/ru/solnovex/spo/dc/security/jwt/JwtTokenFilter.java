/*
 * Servlet filter that authenticates each request from a JWT before the rest of the chain runs.
 * JwtTokenProvider extracts and validates the token and builds the Authentication placed in the
 * security context; requests whose servlet path is in AllowedUrls skip it entirely. A
 * JwtAuthenticationException ends the request here with a JSON error body. A missing token, or one
 * that validateToken rejects by returning false, lets the request continue unauthenticated.
 */
package ru.solnovex.spo.dc.security.jwt;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

import ru.solnovex.spo.dc.security.AllowedUrls;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;

@Component
@RequiredArgsConstructor
public class JwtTokenFilter extends OncePerRequestFilter {

  private final static Logger log = LoggerFactory.getLogger(JwtTokenFilter.class);

  private final AllowedUrls allowedUrls;

  private final JwtTokenProvider jwtTokenProvider;

  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
      FilterChain filterChain) throws IOException, ServletException {
    // Resolved outside the try, so an exception thrown here is not turned into the JSON error
    // response.
    String token = jwtTokenProvider.resolveToken(request);
    try {
      if ((token != null) && jwtTokenProvider.validateToken(token)) {
        Authentication authentication = jwtTokenProvider.getAuthentication(token);
        if (authentication != null) {
          SecurityContextHolder.getContext()
              .setAuthentication(authentication);
        }
      }
    } catch (JwtAuthenticationException e) {
      // Clearing the context drops any authentication set earlier, and returning without calling
      // the chain keeps the request from reaching controllers.
      SecurityContextHolder.clearContext();
      response.setStatus(e.getHttpStatus()
          .value());
      response.setContentType("application/json;charset=UTF-8");
      ObjectMapper objectMapper = new ObjectMapper();
      response.getWriter().write(objectMapper.writeValueAsString(new ErrorMessageDto(e.getMessage())));
      log.error(e.getMessage() + " " + request.getRemoteAddr());
      return;
    }
    filterChain.doFilter(request, response);
  }

  @Override
  protected boolean shouldNotFilter(HttpServletRequest request) {
    // Compares the whole servlet path without regard to case; for example,
    // /SPO-DC/closed/api/v1/ping equals the ping entry and skips filtering.
    return Arrays.asList(allowedUrls.getAllowedUrls())
        .stream()
        .anyMatch(exclude -> exclude.equalsIgnoreCase(request.getServletPath()));
  }
}
