/*
 * Brings a real station up through StationProcess, permits it as admin, and inserts a file into
 * the station's own database. The licence check must then stop several things. Remote connect
 * answers 409 with the licence message. The export, photo and stream relays answer 409. The admin
 * relays fail with 500 for want of a remote session. A metadata pull by RequestSenderService does
 * not copy the station's file to the data centre. The finally block removes the station's row by
 * its uuid.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.dc.StationProcess;
import ru.solnovex.spo.dc.TestApi;
import ru.solnovex.spo.dc.cache.DeviceCacheService;
import ru.solnovex.spo.dc.closed.service.RequestSenderService;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.licensing.LicensingUtils;

/** Without a licence remote connect and the jobs behind the licence check stop at it. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AuthControllerTest {
    private static final String API = "/spo-dc/web/api/v1/";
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
    @Autowired
    private RequestSenderService requestSenderService;
    @Autowired
    private FilesControlService files;

    @Test
    void remoteConnectAndLicensedJobsStopAtTheLicenceCheck() throws Exception {
        TestApi.forgetMachineDevices(cache, devices, licensing);
        StationProcess.ping(port, "i7-st");
        Device station = devices.findDeviceByName("i7-st");
        String admin = TestApi.login(rest, "admin", "admin");
        TestApi.post(rest, API + "devices/" + station.getId() + "/permit?permit=true", null, admin);
        // The relay path is the station's MAC followed by a slash, built the same way in
        // ProxyRelayTest.
        String path = station.getMac() + "/";
        UUID uuid = UUID.randomUUID();
        // The station's files table uses its own columns (file_uuid, store_time, creation_time,
        // user_id), and user_id takes the lowest existing user id.
        StationProcess.db().update("INSERT INTO files (path, size, store_time, creation_time, last_modified_time, file_uuid, root, user_id)"
                + " VALUES ('i7/pull.mp4', 10, now(), now(), now(), ?, '/tmp', (SELECT min(id) FROM users))", uuid);
        try {
            var connect = TestApi.post(rest, API + "auth/remoteConnect", Map.of("path", path, "id", 1), admin);
            assertEquals(HttpStatus.CONFLICT, connect.getStatusCode());
            // The message is compared as the exact Russian text the server returns, so changing
            // its wording breaks this assert.
            assertEquals("Ошибка лицензии", TestApi.json(connect).get("message").asText());
            for (String route : List.of("metadata/export", "metadata/photo")) {
                assertEquals(HttpStatus.CONFLICT, TestApi.post(rest, API + "proxy/" + route, Map.of("path", path, "uuid", uuid.toString()), admin).getStatusCode());
            }
            // The stream route carries the path in the URL as URL-safe Base64, padded as
            // getUrlEncoder pads it, followed by the file uuid.
            String stream = API + "proxy/metadata/stream/" + Base64.getUrlEncoder().encodeToString(path.getBytes()) + "/" + uuid;
            assertEquals(HttpStatus.CONFLICT, rest.exchange(stream, HttpMethod.GET, TestApi.entity(null, admin), String.class).getStatusCode());
            // the admin relays need the remote session that remote connect did not make
            for (String route : List.of("settings/update", "license/set", "users/user/create", "users/user/update", "users/user/delete", "users/user/cameras")) {
                // One body serves all six routes, and the route name is the assertion message so
                // that a failure names it.
                assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, TestApi.post(rest, API + "proxy/" + route,
                        Map.of("path", path, "id", 2, "login", "i7-remote", "settings", Map.of(), "content", "a2V5"), admin).getStatusCode(), route);
            }
            // Called directly, so the result does not depend on any schedule; the file's uuid must
            // still be unknown to the data centre afterwards.
            requestSenderService.sendMetadataRequest();
            assertNull(files.findByUuid(uuid));
        } finally {
            StationProcess.db().update("DELETE FROM files WHERE file_uuid = ?", uuid);
        }
    }
}
