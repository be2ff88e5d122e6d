/*
 * Spring bean holding a fixed list of URL paths and patterns: root, the web API's auth, version
 * and initial-setup routes, the manual, a set of closed-API routes for login, metadata, tracks,
 * files, slots, cameras, boxes, storage, version and events, then static assets and Swagger
 * documentation.
 */
package ru.solnovex.spo.config;

import lombok.Data;

import org.springframework.stereotype.Component;

@Data
@Component
public class AllowedUrls {
    private final String[] allowedUrls = {
            "/",
            "/spo-web/api/v1/auth",
            "/spo-web/api/v1/version",
            "/spo-web/api/v1/initial",
            "/spo-web/api/v1/initial/settings",
            "/docs/manual.pdf",
            "/spo/closed/api/v1/auth/login",
            "/spo/closed/api/v1/metadata",
            "/spo/closed/api/v1/metadata/importance",
            "/spo/closed/api/v1/metadata/deleted",
            "/spo/closed/api/v1/metadata/filtered",
            "/spo/closed/api/v1/metadata/uuid",
            "/spo/closed/api/v1/initial/settings",
            "/spo/closed/api/v1/system/info",
            "/spo/closed/api/v1/tracks",
            "/spo/closed/api/v1/file",
            "/spo/closed/api/v1/file/photo",
            "/spo/closed/api/v1/slots",
            "/spo/closed/api/v1/cameras/state",
            "/spo/closed/api/v1/boxes",
            "/spo/closed/api/v1/storage",
            "/spo/closed/api/v1/version",
            "/spo/closed/api/v1/events",
            "/spo/closed/api/v1/envshot",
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
            "/swagger-ui.html",
            "/v3/api-docs",
            "/v3/api-docs/**",
            "/assets/**",
            "/favicon.ico"};
}
