/*
 * Tests the update routes of the dc service against two kinds of server. One is a Java program
 * from stubs, started as a separate process, which serves packages from a folder; the other is an
 * in-process HTTP server whose listed checksum cannot match. Each test changes the update URL on
 * the Settings object from SettingsControlServiceImpl, calls the routes as admin through
 * TestRestTemplate, and puts the URL back in finally. Downloads land in the service's tmp folder
 * and are deleted afterwards.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.dc.TestApi;
import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.system.SystemService;

/** Update check and download against the update-server stand-in of stubs/. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UpdateControllerTest {
    private static final String UPDATE = "/spo-dc/web/api/v1/update";
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private SettingsControlServiceImpl settingsService;
    @Autowired
    private SystemService systemService;

    @Test
    void newerVersionIsFoundAndDownloaded() throws Exception {
        // Packages for dc sit under updates/dc: one newer and one older, both with the same
        // content, so the downloaded bytes can be compared.
        Path packages = Files.createTempDirectory("i7-updates");
        Path dc = Files.createDirectories(packages.resolve("updates/dc"));
        byte[] content = "i7 package".getBytes();
        Files.write(dc.resolve("9.9.9.tar"), content);
        Files.write(dc.resolve("0.0.1.tar"), content);
        // A free port is found by binding port 0 and closing the socket; the number is then passed
        // to the server program.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Java runs the server source file directly, with the port and the package folder as
        // arguments. inheritIO sends its output to the test log.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                Path.of("..", "stubs", "UpdateServer.java").toString(), String.valueOf(port), packages.toString()).inheritIO().start();
        Settings settings = settingsService.getSettings();
        String updateUrl = settings.getUpdateUrl();
        String admin = TestApi.login(rest, "admin", "admin");
        // The downloaded 9.9.9 package is expected at the service's current path, inside its tmp
        // folder.
        Path downloaded = Path.of(systemService.getCurrentPath(), systemService.getTmp(), "9.9.9.tar");
        try {
            settings.setUpdateUrl("http://127.0.0.1:" + port + "/updates/dc");
            ResponseEntity<String> version = get("/version", admin);
            // Polls every 500 ms for up to 60 tries (about 30 s), because the program must compile
            // and start before it answers. The loop ends at the first 200.
            for (int i = 0; i < 60 && version.getStatusCode() != HttpStatus.OK; i++) {
                Thread.sleep(500); // the stand-in compiles and starts
                version = get("/version", admin);
            }
            // Of 9.9.9 and 0.0.1, the newer version is reported.
            assertEquals("9.9.9", TestApi.json(version).get("version").asText());
            assertEquals(HttpStatus.OK, TestApi.post(rest, UPDATE + "/download", null, admin).getStatusCode());
            // There is no waiting here: the progress read right after the POST must already show
            // the package as downloaded.
            assertTrue(TestApi.json(get("/download/progress", admin)).get("newVersionDownloaded").asBoolean());
            assertArrayEquals(content, Files.readAllBytes(downloaded));

            server.destroy();
            // waitFor ensures the process is gone before the next call; the version route then
            // answers 409.
            server.waitFor();
            assertEquals(HttpStatus.CONFLICT, get("/version", admin).getStatusCode());
        } finally {
            settings.setUpdateUrl(updateUrl);
            server.destroy();
            Files.deleteIfExists(downloaded);
        }
    }

    @Test
    void packageNotMatchingTheListedChecksumIsNotTaken() throws Exception {
        // The listed checksum 00 matches no SHA-256 digest, and the download route serves a short
        // damaged text.
        byte[] list = "{\"updates\":[{\"version\":\"9.9.9\",\"sha256\":\"00\"}]}".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/updates/dc", exchange -> {
            // A path ending in /download/9.9.9.tar gets the damaged body; every other path gets
            // the listing.
            byte[] body = exchange.getRequestURI().getPath().endsWith("/download/9.9.9.tar") ? "damaged".getBytes() : list;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Settings settings = settingsService.getSettings();
        String updateUrl = settings.getUpdateUrl();
        String admin = TestApi.login(rest, "admin", "admin");
        try {
            settings.setUpdateUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/updates/dc");
            assertEquals(HttpStatus.OK, TestApi.post(rest, UPDATE + "/download", null, admin).getStatusCode());
            // The download call itself succeeds, but the package is not reported as downloaded.
            assertFalse(TestApi.json(get("/download/progress", admin)).get("newVersionDownloaded").asBoolean());
        } finally {
            settings.setUpdateUrl(updateUrl);
            server.stop(0);
            // Removes any file the rejected download may have left.
            Files.deleteIfExists(Path.of(systemService.getCurrentPath(), systemService.getTmp(), "9.9.9.tar"));
        }
    }

    /**
     * Sends a GET on an update route with the admin token and keeps the body as a string, so error
     * statuses can be checked as well.
     */
    private ResponseEntity<String> get(String route, String token) {
        return rest.exchange(UPDATE + route, HttpMethod.GET, TestApi.entity(null, token), String.class);
    }
}
