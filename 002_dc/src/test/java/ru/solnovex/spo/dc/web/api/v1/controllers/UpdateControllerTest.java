/*
 * Starts UpdateServer.java in a separate JVM on a free port, serving a temporary folder with two
 * package files, and points the shared Settings updateUrl at it. The version check must report
 * 9.9.9, and the download must land byte for byte in the system tmp folder and report itself done.
 * Once the server process has exited, the check must answer 409. The finally block restores the
 * url, stops the process and deletes the downloaded file.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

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
        Path packages = Files.createTempDirectory("i7-updates");
        // The server maps the URL path to a folder under packages, so /updates/dc lists this
        // folder, and each .tar name without its extension becomes a version: 9.9.9 and 0.0.1.
        Path dc = Files.createDirectories(packages.resolve("updates/dc"));
        byte[] content = "i7 package".getBytes();
        Files.write(dc.resolve("9.9.9.tar"), content);
        Files.write(dc.resolve("0.0.1.tar"), content);
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the server
        // process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the java launcher of the current JDK on a source file, which compiles and runs it.
        // The relative ../stubs path resolves against the working directory, and inheritIO sends
        // the server's output to the test's console.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                Path.of("..", "stubs", "UpdateServer.java").toString(), String.valueOf(port), packages.toString()).inheritIO().start();
        Settings settings = settingsService.getSettings();
        String updateUrl = settings.getUpdateUrl();
        String admin = TestApi.login(rest, "admin", "admin");
        // Where the download is expected: the current path, then the tmp folder, then the package
        // file name.
        Path downloaded = Path.of(systemService.getCurrentPath(), systemService.getTmp(), "9.9.9.tar");
        try {
            settings.setUpdateUrl("http://127.0.0.1:" + port + "/updates/dc");
            ResponseEntity<String> version = get("/version", admin);
            // Polls up to 60 × 500 ms = 30 s; any non-OK answer counts as not ready yet.
            for (int i = 0; i < 60 && version.getStatusCode() != HttpStatus.OK; i++) {
                Thread.sleep(500); // the stand-in compiles and starts
                version = get("/version", admin);
            }
            // Both packages are listed, sorted by name so 0.0.1 comes first, and 9.9.9 is the
            // version that must be reported.
            assertEquals("9.9.9", TestApi.json(version).get("version").asText());
            assertEquals(HttpStatus.OK, TestApi.post(rest, UPDATE + "/download", null, admin).getStatusCode());
            assertTrue(TestApi.json(get("/download/progress", admin)).get("newVersionDownloaded").asBoolean());
            assertArrayEquals(content, Files.readAllBytes(downloaded));

            // waitFor ensures the process has exited before the next request, so the 409 below
            // comes from an unreachable server.
            server.destroy();
            server.waitFor();
            assertEquals(HttpStatus.CONFLICT, get("/version", admin).getStatusCode());
        } finally {
            settings.setUpdateUrl(updateUrl);
            // Destroying again does nothing to a process that has already exited and stops it when
            // an earlier assert failed.
            server.destroy();
            Files.deleteIfExists(downloaded);
        }
    }

    /**
     * GET under the update API with the token; TestRestTemplate returns error statuses as
     * responses rather than throwing, which the polling loop relies on.
     */
    private ResponseEntity<String> get(String route, String token) {
        return rest.exchange(UPDATE + route, HttpMethod.GET, TestApi.entity(null, token), String.class);
    }
}
