/*
 * Checks archive search, importance and tracks over one files row inserted directly, together with
 * five track_points rows. A station pings first so that a device named i7-archive-st exists, and
 * the row carries that device's name and MAC. The test then searches as admin and as a fresh
 * analyst, who sees the row only after a UserDevice link to that device is saved. Importance is
 * set through the API and read back from the table, and the track endpoint must start at the first
 * point. The finally block drops the link, the points and the row.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.dc.TestApi;
import ru.solnovex.spo.dc.crm.model.UserDevice;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.crm.service.UsersDevicesControlService;

/** Search, importance and tracks over the files rows the data centre keeps. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ArchiveControllerTest {
    private static final String ARCHIVE = "/spo-dc/web/api/v1/archive";
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private UsersControlService users;
    @Autowired
    private DevicesControlService devices;
    @Autowired
    private UsersDevicesControlService usersDevices;

    @Test
    void searchImportanceAndTrackOfStoredFiles() throws Exception {
        UUID uuid = UUID.randomUUID();
        // The owner name carries the random uuid, so a username filter on it matches this row
        // alone.
        String owner = "i7-" + uuid;
        TestApi.ping(rest, "i7-archive-st", "I7-ARCHIVE-MAC", "terminal");
        Long fileId = jdbc.queryForObject("INSERT INTO files (uuid, size, path, root, created, stored, downloaded, last_modified_time,"
                + " gps_track_state, user_name, width, height, type, duration, camera_id, device_mac, device_name, ancestor_mac) VALUES (?, 10,"
                + " 'i7/a.mp4', '/tmp', now(), now(), now(), now(), 1, ?, 1280, 720, 'video', 5000, 9, 'I7-ARCHIVE-MAC', 'i7-archive-st',"
                + " 'I7-ARCHIVE-MAC') RETURNING id", Long.class, uuid, owner);
        // generate_series(0, 4) makes five points one second apart, starting at (12.5, 13.5) for g
        // = 0 and adding 0.0001 to both per step; point g = 2 therefore lies at (12.5002,
        // 13.5002).
        jdbc.update("INSERT INTO track_points (file_id, ts, lat, lng, speed, course, valid) SELECT ?, now() + g * interval '1 second',"
                + " 12.5 + g * 0.0001, 13.5 + g * 0.0001, 10, 90, true FROM generate_series(0, 4) g", fileId);
        String admin = TestApi.login(rest, "admin", "admin");
        String analyst = TestApi.analyst(rest, users, "i7-archive");
        Long analystId = users.findActiveUserByLogin("i7-archive").getId();
        Long deviceId = devices.findDeviceByName("i7-archive-st").getId();
        try {
            assertEquals(List.of(uuid.toString()), found(Map.of("deleted", false, "username", owner), admin));
            // These lat and lng are exactly point g = 2, and the files row itself has no
            // coordinates, so the location search must reach the file through its track; cameraId
            // 9 matches camera_id.
            assertEquals(List.of(uuid.toString()), found(Map.of("deleted", false, "lat", 12.5002, "lng", 13.5002, "cameraId", 9), admin));
            // An analyst with no device link gets an empty list, not an error status.
            assertEquals(List.of(), found(Map.of("deleted", false, "username", owner), analyst));
            usersDevices.save(new UserDevice().setUserId(analystId).setDeviceId(deviceId));
            assertEquals(List.of(uuid.toString()), found(Map.of("deleted", false, "username", owner), analyst));

            TestApi.post(rest, ARCHIVE + "/importance", Map.of("files", List.of(Map.of("uuid", uuid.toString(), "importance", true))), admin);
            assertTrue(jdbc.queryForObject("SELECT important FROM files WHERE id = ?", Boolean.class, fileId));
            String track = rest.exchange(ARCHIVE + "/" + uuid + "/tracks", HttpMethod.GET, TestApi.entity(null, admin), String.class).getBody();
            // The first element is the g = 0 point at lat 12.5, so the track is expected in
            // timestamp order.
            assertEquals(12.5, TestApi.JSON.readTree(track).get("track").get(0).get("lat").asDouble());
        } finally {
            usersDevices.deleteDevice(analystId, deviceId);
            jdbc.update("DELETE FROM track_points WHERE file_id = ?", fileId);
            jdbc.update("DELETE FROM files WHERE id = ?", fileId);
        }
    }

    /**
     * Posts the filter to the archive search and collects every uuid value under metadata;
     * findValuesAsText also searches nested nodes, in document order.
     */
    private List<String> found(Map<String, Object> filter, String token) throws Exception {
        return TestApi.json(TestApi.post(rest, ARCHIVE, filter, token)).get("metadata").findValuesAsText("uuid");
    }
}
