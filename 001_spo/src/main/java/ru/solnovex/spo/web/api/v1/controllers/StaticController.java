/*
 * Serves a PDF bundled on the classpath at GET /docs/manual.pdf, returning 404 when it is absent
 * and otherwise sending it for inline display under a different, non-ASCII file name.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/docs")
@Tag(name = "Получение СПО_РЭ")
@Slf4j
public class StaticController {

    /**
     * This path is resolved relative to the classpath root.
     */
    private static final String FILE_PATH = "static/docs/manual.pdf";
    private static final String NEW_FILE_NAME = "СПО_РЭ.pdf";

    @GetMapping("/manual.pdf")
    public ResponseEntity<Resource> downloadFile() {
        Resource resource = new ClassPathResource(FILE_PATH);
        // Existence is checked on every request, so a missing file yields an empty 404 rather than
        // a server error.
        if (!resource.exists()) {
            return ResponseEntity.notFound().build();
        }

        // URLEncoder applies form encoding, which turns spaces into "+". Replacing them with %20
        // gives the percent-encoding that filename* expects, and the Cyrillic letters become UTF-8
        // %XX bytes.
        String encodedFileName = URLEncoder.encode(NEW_FILE_NAME, StandardCharsets.UTF_8).replace("+", "%20");

        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_PDF)
                .header(HttpHeaders.CONTENT_DISPOSITION,
                        "inline; filename=\"" + encodedFileName + "\"; filename*=UTF-8''" + encodedFileName)
                .body(resource);
    }
}
