/*
 * Tests the whole update cycle of the main service against an in-process HTTP server. The cycle
 * is: find the newest listed version, reject a download whose SHA-256 does not match, store a good
 * package, apply it and wait for the restart. The test swaps storage_root and update_url in
 * spo_settings and reloads Config, then restores and reloads both in finally. Applying the package
 * unpacks into the working folder, so the unpacked file and the updates folder are removed
 * afterwards.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import ru.solnovex.spo.ApiTest;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.system.StatusHolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpStatus.BAD_GATEWAY;
import static org.springframework.http.HttpStatus.FORBIDDEN;
import static org.springframework.http.HttpStatus.OK;

/** A local HTTP server plays the update server; the package lands in the working folder (the module folder). */
class UpdateControllerTest extends ApiTest {

    /**
     * Name of the single file inside the package. After the update it appears in the working
     * folder, holding the package version.
     */
    private static final String FILE = "spo-update-test.txt";

    @Autowired
    private Config config;

    @Autowired
    private StatusHolder statusHolder;

    /**
     * Builds an in-memory gzipped tar with one entry. The entry size must be set before
     * putArchiveEntry, because the tar header records it. Closing the stream at the end of the try
     * block writes the tar end blocks and the gzip trailer, so the bytes are taken only after the
     * block ends.
     */
    private static byte[] tarGz(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            byte[] data = content.getBytes(StandardCharsets.UTF_8);
            TarArchiveEntry entry = new TarArchiveEntry(name);
            entry.setSize(data.length);
            tar.putArchiveEntry(entry);
            tar.write(data);
            tar.closeArchiveEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Sends a GET on an API route with the given token and returns the JSON body as a map.
     */
    private Map get(String route, String token) {
        return call(GET, API + route, token, null, Map.class).getBody();
    }

    @Test
    void newVersionIsFoundDownloadedAndApplied(@TempDir Path storage) throws Exception {
        byte[] pkg = tarGz(FILE, "9.0.0");
        // The listing carries the upper-case hex of the package digest, so the application's check
        // must accept upper case for this test to pass.
        String sha256 = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(pkg));
        // Two entries: 2.0.1 with an empty checksum and 9.0.0 with the real one. The version route
        // must pick 9.0.0.
        byte[] list = ("{\"updates\":[{\"version\":\"2.0.1\",\"sha256\":\"\"},{\"version\":\"9.0.0\",\"sha256\":\"" + sha256 + "\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        // A one-element array lets the handler lambda read a body that the test swaps later; a
        // captured local variable could not be reassigned. It starts as a damaged package.
        byte[][] served = {"damaged".getBytes(StandardCharsets.UTF_8)};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A request whose path ends in /download/9.0.0.tar.gz gets the current package bytes, and
        // every other request gets the JSON list. The length given to sendResponseHeaders must
        // equal the number of bytes written.
        server.createContext("/updates/spo", exchange -> {
            boolean download = exchange.getRequestURI().getPath().endsWith("/download/9.0.0.tar.gz");
            exchange.getResponseHeaders().set("Content-Type", download ? "application/gzip" : "application/json");
            exchange.sendResponseHeaders(200, download ? served[0].length : list.length);
            exchange.getResponseBody().write(download ? served[0] : list);
            exchange.close();
        });
        server.start();
        String token = admin();
        // Keeps the current values so that finally can put them back.
        Map<String, Object> old = jdbc.queryForMap("SELECT storage_root, update_url FROM spo_settings WHERE id = 1");
        jdbc.update("UPDATE spo_settings SET storage_root = ?, update_url = ? WHERE id = 1", storage.toString(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/updates/spo");
        // Config reads the settings row in init, so init is called after each change to the row.
        config.init();
        try {
            // Applying before any download is refused with 403.
            assertEquals(FORBIDDEN, call(POST, API + "/update", token, null, String.class).getStatusCode()); // nothing downloaded
            assertEquals("9.0.0", get("/update/version", token).get("version"));

            // a package that does not match the listed checksum is not taken
            assertEquals(OK, call(POST, API + "/update/download", token, null, String.class).getStatusCode());
            // Waits until the download is no longer running and reports 100 percent, meaning the
            // damaged body was fully fetched. It must then not count as downloaded, and applying
            // is still refused.
            await(() -> Boolean.FALSE.equals(get("/update/download/progress", token).get("downloadInProgress"))
                    && Integer.valueOf(100).equals(get("/update/download/progress", token).get("downloadPercent")));
            assertEquals(false, get("/update/download/progress", token).get("newVersionDownloaded"));
            assertEquals(FORBIDDEN, call(POST, API + "/update", token, null, String.class).getStatusCode());
            served[0] = pkg;

            assertEquals(OK, call(POST, API + "/update/download", token, null, String.class).getStatusCode());
            await(() -> Boolean.TRUE.equals(get("/update/download/progress", token).get("newVersionDownloaded")));
            assertEquals(100, get("/update/download/progress", token).get("downloadPercent"));
            // The good package is stored as update/9.0.0.tar.gz under the storage root.
            assertTrue(Files.exists(storage.resolve("update/9.0.0.tar.gz")));

            assertEquals(OK, call(POST, API + "/update", token, null, String.class).getStatusCode());
            await(() -> Boolean.TRUE.equals(get("/update/progress", token).get("success")));
            // Applying unpacked the archive into the working folder and saved a backup as
            // updates/backup/2.0.91.tar.
            assertEquals("9.0.0", Files.readString(Path.of(FILE)));
            assertTrue(Files.exists(Path.of("updates/backup/2.0.91.tar")));
            await(() -> statusHolder.getSystemStatus() == SystemStatus.WORKING); // the update ends with a service restart

            server.stop(0);
            // With the update server stopped, the version check answers 502.
            assertEquals(BAD_GATEWAY, call(GET, API + "/update/version", token, null, String.class).getStatusCode());
        } finally {
            server.stop(0);
            // Removes what the update wrote to the working folder, then restores the settings row
            // and reloads Config.
            Files.deleteIfExists(Path.of(FILE));
            FileUtils.deleteDirectory(Path.of("updates").toFile());
            jdbc.update("UPDATE spo_settings SET storage_root = ?, update_url = ? WHERE id = 1", old.get("storage_root"), old.get("update_url"));
            config.init();
        }
    }
}
