/*
 * Holds the fixed list of servlet paths for which JwtTokenFilter skips token processing: login,
 * version and a set of closed-API endpoints, plus static resources and API docs.
 */
package ru.solnovex.spo.dc.security;

import lombok.Data;

import org.springframework.stereotype.Component;

@Data
@Component
public class AllowedUrls {
  /**
   * Lombok's Data generates only a getter for this final field, and that getter returns the array
   * itself, so all callers share one mutable array.
   */
  private final String[] allowedUrls = {
      "/",
      "/spo-dc/web/api/v1/auth/login",
      "/spo-dc/web/api/v1/version",
      "/spo-dc/closed/api/v1/auth/login",
      "/spo-dc/closed/api/v1/metadata/**",
      "/spo-dc/closed/api/v1/ping",
      "/spo-dc/closed/api/v1/devices/tree",
      "/spo-dc/closed/api/v1/devices/schema",
      "/spo-dc/closed/api/v1/initial/settings",
      "/spo-dc/closed/api/v1/system/info",
      "/spo-dc/closed/api/v1/tracks",
      "/spo-dc/closed/api/v1/file/**",
      "/spo-dc/closed/api/v1/slots",
      "/spo-dc/closed/api/v1/cameras/state",
      "/spo-dc/closed/api/v1/boxes",
      "/spo-dc/closed/api/v1/storage",
      "/spo-dc/closed/api/v1/version",
      "/spo-dc/closed/api/v1/events",
      "/spo-dc/closed/api/v1/envshot",
      "/resources/**",
      "/static/**",
      "/css/**",
      "/js/**",
      "/images/**",
      "/fonts/**",
      "/scss/**",
      "/favicon.png",
      "/swagger-resources/**",
      "/swagger-ui/**",
      "/v3/api-docs",
      "/v3/api-docs/**",
      "/assets/**",
      "/h2-console/**",
      "/favicon.ico",
      "/iFrameRemoteTerminal/**"};
}
