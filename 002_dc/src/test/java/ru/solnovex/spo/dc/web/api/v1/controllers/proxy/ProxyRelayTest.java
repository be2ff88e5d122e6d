/*
 * Compares each /proxy relay of the data centre with the same closed route called directly on a
 * real station run by StationProcess. The station is pinged in and first shown to be refused as a
 * relay target (405). Once permitted, it gets one file with one GPS point in its own database.
 * Most routes must answer with JSON equal by value; storage and system info need only the same
 * top-level field names, and events the same messages. Importance must reach the station's table,
 * and the routes the station guards must fail with the same status both ways. The finally block
 * removes the point and the file.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.dc.StationProcess;
import ru.solnovex.spo.dc.TestApi;
import ru.solnovex.spo.dc.cache.DeviceCacheService;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.licensing.LicensingUtils;

/** Each relay of /proxy returns what the station's closed route answers. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ProxyRelayTest {
    private static final String PROXY = "/spo-dc/web/api/v1/proxy/";
    @LocalServerPort
    private int port;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private DevicesControlService devices;
    @Autowired
    private DeviceCacheService cache;
    @Autowired
    private LicensingUtils licensing;

    @Test
    void relaysReturnTheStationsAnswers() throws Exception {
        TestApi.forgetMachineDevices(cache, devices, licensing);
        StationProcess.ping(port, "i7-st");
        Device station = devices.findDeviceByName("i7-st");
        String admin = TestApi.login(rest, "admin", "admin");
        String path = station.getMac() + "/";
        // Before the permit below, the relay answers 405, the same status the permit endpoint
        // gives for a device that is not online.
        assertEquals(HttpStatus.METHOD_NOT_ALLOWED, TestApi.post(rest, PROXY + "boxes", Map.of("path", path), admin).getStatusCode());
        TestApi.post(rest, "/spo-dc/web/api/v1/devices/" + station.getId() + "/permit?permit=true", null, admin);

        UUID uuid = UUID.randomUUID();
        JdbcTemplate stationDb = StationProcess.db();
        // camera_id 97531 is a value no other file is likely to carry, so the cameraId filter in
        // the loop below matches this file.
        Long fileId = stationDb.queryForObject("INSERT INTO files (duration, gps_track_state, path, size, store_time, last_modified_time,"
                + " creation_time, timezone, width, height, framerate, camera_id, user_id, file_uuid, root) VALUES (5000, 1, 'i7/relay.mp4', 10, now(),"
                + " now(), now(), 'UTC', 1280, 720, '30', 97531, (SELECT min(id) FROM users), ?, '/tmp') RETURNING id", Long.class, uuid);
        stationDb.update("INSERT INTO points (file_id, ts, lat, lon, speed, course, valid) VALUES (?, now(), 55.75, 37.61, 10, 90, true)", fileId);
        try {
            // Each entry is the station's closed route name. The data centre names its relay
            // track, and the replace only changes tracks; for example cameras/state passes
            // unchanged.
            for (String route : List.of("boxes", "slots", "cameras/state", "version", "initial/settings", "metadata/filtered", "tracks")) {
                Map<String, Object> body = Map.of("path", path, "fileUuid", uuid.toString(), "deleted", false, "cameraId", 97531);
                JsonNode relay = TestApi.json(TestApi.post(rest, PROXY + route.replace("tracks", "track"), body, admin));
                relay.findParents("downloadFlag").forEach(node -> ((ObjectNode) node).remove("downloadFlag")); // the data centre's own flag
                // The direct call passes an empty path, so the station answers about itself, while
                // the relay gets the MAC path that selects the station.
                JsonNode direct = TestApi.json(StationProcess.closed(route, Map.of("path", "", "fileUuid", uuid.toString(), "deleted", false, "cameraId", 97531)));
                // equals with a comparator walks both trees node by node through TestApi.BY_VALUE,
                // and on failure the message prints both documents.
                assertTrue(direct.equals(TestApi.BY_VALUE, relay), route + ": " + direct + " <> " + relay);
            }
            // For these two routes only the top-level field names, in order, are compared, not
            // their values.
            for (String route : List.of("storage", "system/info")) {
                assertEquals(fieldNames(StationProcess.closed(route, Map.of("path", ""))), fieldNames(TestApi.post(rest, PROXY + route, Map.of("path", path), admin)));
            }
            // Events from one hour ago onwards; the station must already have at least one, and
            // the relay must return the same messages in the same order.
            long hourAgo = System.currentTimeMillis() - 3_600_000;
            JsonNode events = TestApi.json(TestApi.post(rest, PROXY + "events", Map.of("path", path, "date", hourAgo), admin)).get("events");
            JsonNode stationEvents = TestApi.json(StationProcess.closed("events", Map.of("path", "", "date", hourAgo))).get("events");
            assertTrue(stationEvents.size() > 0);
            assertEquals(stationEvents.findValuesAsText("message"), events.findValuesAsText("message"));

            // The relay wraps the importance request under request. The station's files column is
            // importance, unlike important in the data centre's table.
            TestApi.post(rest, PROXY + "metadata/importance", Map.of("path", path, "request", Map.of("files", List.of(Map.of("uuid", uuid.toString(), "importance", true)))), admin);
            assertTrue(stationDb.queryForObject("SELECT importance FROM files WHERE id = ?", Boolean.class, fileId));
            // the same refusal: the station lets settings, license and users through only with the token of a remote
            // session (remote connect is licence-gated); event 1 has no env-shot
            for (String route : List.of("settings", "license", "users?filter=", "users/user", "envshot")) {
                Map<String, Object> body = Map.of("path", path, "id", 1, "eventId", 1);
                // Only status codes are compared, so whatever the station answers directly, the
                // relay must pass the same code on.
                assertEquals(StationProcess.closed(route, Map.of("path", "", "id", 1, "eventId", 1)).getStatusCode(),
                        TestApi.post(rest, PROXY + route, body, admin).getStatusCode(), route);
            }
        } finally {
            stationDb.update("DELETE FROM points WHERE file_id = ?", fileId);
            stationDb.update("DELETE FROM files WHERE id = ?", fileId);
        }
    }

    /**
     * Collects the top-level field names in document order; Jackson keeps object fields in
     * insertion order, so the same fields in another order make the lists differ.
     */
    private static List<String> fieldNames(ResponseEntity<String> response) throws Exception {
        List<String> names = new java.util.ArrayList<>();
        TestApi.json(response).fieldNames().forEachRemaining(names::add);
        return names;
    }
}
