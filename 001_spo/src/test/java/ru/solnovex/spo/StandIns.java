/*
 * Base for station tests that drive the running application over HTTP with java.net.http, against
 * stub devices in a folder on disk. It logs in as admin on the first call and reuses the token.
 * Settings are changed by merging JSON into the current ones, and the first settings seen are
 * posted back after the test. A camera is inserted by symlinking its folder to a USB port name
 * under the usb folder, and boxes and slots are inserted with SQL. After each test it removes
 * every port entry, waits until the application lists no cameras, deletes box, slot and eject
 * rows, reloads the boxes and disables the alert.
 */
package ru.solnovex.spo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.services.BoxBean;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Station tests against the device stand-ins (stubs/): HTTP calls as admin, stand-in cameras put into USB ports
 * ($SPO_STUB_DIR/usb), settings changed through the API and restored, geometry rows removed after each test.
 */
public abstract class StandIns {
    /**
     * The stub folder comes from the SPO_STUB_DIR environment variable, or /tmp/spo-stub when it
     * is not set.
     */
    protected static final Path STUB = Paths.get(System.getenv().getOrDefault("SPO_STUB_DIR", "/tmp/spo-stub"));
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();

    static {
        // Runs when the class is loaded, so code that reads WARMUP_TIME afterwards sees a zero
        // warm-up.
        StaticConfig.WARMUP_TIME = 0L;
    }

    @LocalServerPort
    private int port;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected BoxBean boxBean;
    @Autowired
    protected CameraControlService cameras;

    /**
     * Both fields are per test instance, so each test logs in once and saves its own settings.
     */
    private String token;
    private JsonNode savedSettings;

    public record Res(int status, JsonNode body) {
    }

    protected Res call(String method, String path, String body) throws Exception {
        if (null == token) {
            // send runs while token is still null, so the login request carries no Authorization
            // header.
            token = JSON.readTree(send("POST", "/spo-web/api/v1/auth", "{\"login\":\"admin\",\"password\":\"admin\"}")
                    .body()).get("token").asText();
        }
        HttpResponse<String> r = send(method, "/spo-web/api/v1" + path, body);
        // An empty response body becomes a JSON null node instead of a parse error.
        return new Res(r.statusCode(), r.body().isEmpty() ? JSON.nullNode() : JSON.readTree(r.body()));
    }

    private HttpResponse<String> send(String method, String path, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Content-Type", "application/json")
                .method(method, null == body ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (null != token) {
            b.header("Authorization", "Bearer " + token);
        }
        return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    protected void settings(String json) throws Exception {
        // The settings read first in a test are the ones restored after it.
        JsonNode current = call("GET", "/settings", null).body();
        if (null == savedSettings) {
            savedSettings = current;
        }
        // Only top-level keys in json are replaced: current {a:1,b:2} merged with {"b":3} gives
        // {a:1,b:3}.
        ObjectNode changed = ((ObjectNode) current.deepCopy()).setAll((ObjectNode) JSON.readTree(json));
        assertTrue(call("POST", "/settings", changed.toString()).status() == 200);
    }

    /** A new stand-in camera (7412) put into USB port "bus-port"; returns its folder. */
    protected Path insert(String usbPort) throws Exception {
        // Each call creates a new camera folder named by a random UUID under the stub cameras
        // folder.
        return insert(usbPort, STUB.resolve("cameras").resolve(UUID.randomUUID().toString()));
    }

    protected Path insert(String usbPort, Path camera) throws Exception {
        // The card subfolder is created inside the camera folder.
        Files.createDirectories(camera.resolve("card"));
        Files.createDirectories(STUB.resolve("usb"));
        // Any ".storage" entry for the port is removed before the link is made; createSymbolicLink
        // throws if a link with the port's name already exists.
        Files.deleteIfExists(STUB.resolve("usb/" + usbPort + ".storage"));
        Files.createSymbolicLink(STUB.resolve("usb/" + usbPort), camera);
        return camera;
    }

    protected void eject(String usbPort) throws Exception {
        // deleteIfExists lets an empty port be ejected without error.
        Files.deleteIfExists(STUB.resolve("usb/" + usbPort));
        Files.deleteIfExists(STUB.resolve("usb/" + usbPort + ".storage"));
    }

    /** Box boxNumber (lock boxNumber) of the seeded box type with one slot at USB port path. */
    protected void box(long boxNumber, long slotNumber, String path) {
        // The box uses the box type with the lowest id.
        jdbc.update("INSERT INTO boxes (box_number, box_type_id) SELECT ?, MIN(id) FROM box_types", boxNumber);
        // The slot refers to its box by the boxNumber value. Bus is the text before the first dash
        // and port the text after the last one: "2-1-3" gives bus 2 and port 3, and "1-4" gives
        // bus 1 and port 4.
        jdbc.update("INSERT INTO camera_slots (box_id, order_num, bus, path, port, slot_id, disabled) VALUES (?, 0, ?, ?, ?, ?, false)",
                boxNumber, Integer.parseInt(path.split("-")[0]), path, Integer.parseInt(path.substring(path.lastIndexOf('-') + 1)), slotNumber);
        // Reloads the boxes so the application sees the new box and slot.
        boxBean.reloadBoxes();
    }

    protected int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each 200 ms sleep, so a condition that already holds
        // returns at once; after 20 s the assertion fails with the given description.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting: " + what);
        }
    }

    @AfterEach
    void cleanUp() throws Exception {
        // Deletes every port entry; a missing usb folder is ignored.
        try (var ports = Files.list(STUB.resolve("usb"))) {
            for (Path p : ports.toList()) {
                Files.delete(p);
            }
        } catch (java.nio.file.NoSuchFileException ignored) {
        }
        // Waits until the application has dropped all cameras before their slot and box rows are
        // deleted.
        await("cameras gone", () -> cameras.getUsbCameras().isEmpty());
        jdbc.update("DELETE FROM unauthorized_ejects");
        // Slots are deleted before boxes because slot rows refer to boxes through box_id.
        jdbc.update("DELETE FROM camera_slots");
        jdbc.update("DELETE FROM boxes");
        boxBean.reloadBoxes();
        call("GET", "/alert/disable", null);
        if (null != savedSettings) {
            // Settings are posted back only when this test changed them.
            call("POST", "/settings", savedSettings.toString());
        }
    }
}
