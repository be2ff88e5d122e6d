/*
 * Runs a full data centre on a random port and acts as a parent that logs in with the technical
 * account, then calls the closed routes with a blank path so that they are answered here. Settings
 * changes go through updateSettings and are undone in a finally block. The later checks cover a
 * refusal when no token is sent and the routes that answer without one.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.dc.TestApi;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.version.VersionHandler;

/** With a blank path the closed API answers a parent from this data centre itself. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClosedLocalApiTest {
    private static final String API = "/spo-dc/closed/api/v1/";
    private static final Map<String, Object> HERE = Map.of("path", "");
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private UsersControlService users;
    @Autowired
    private SettingsControlServiceImpl settings;
    @Autowired
    private VersionHandler versionHandler;

    @Test
    void parentGetsThisDataCentresOwnAnswers() throws Exception {
        String token = TestApi.parentLogin(rest, users.getTechUser());
        // The current requestPeriod is saved first so that the finally block can put it back; if
        // it was 60, the test writes 61, reads 61 back, then restores 60.
        long requestPeriod = TestApi.json(TestApi.post(rest, API + "settings", HERE, token)).get("requestPeriod").asLong();
        try {
            assertEquals(HttpStatus.OK, updateSettings(Map.of("requestPeriod", requestPeriod + 1), token).getStatusCode());
            assertEquals(requestPeriod + 1, TestApi.json(TestApi.post(rest, API + "settings", HERE, token)).get("requestPeriod").asLong());
            assertEquals(HttpStatus.OK, updateSettings(Map.of("storageCleanupScheduleEnabled", true), token).getStatusCode());
            JsonNode cleanup = TestApi.json(TestApi.post(rest, API + "settings", HERE, token));
            // Turning on the cleanup schedule must leave storageAutoCleanupEnabled false in the
            // answer.
            assertTrue(cleanup.get("storageCleanupScheduleEnabled").asBoolean() && !cleanup.get("storageAutoCleanupEnabled").asBoolean());
            // With dcEnabled true, an address that is not an IP makes the update fail with 409.
            assertEquals(HttpStatus.CONFLICT, updateSettings(Map.of("dcEnabled", true, "dcIp", "no-ip", "dcPort", "8080"), token).getStatusCode());
        } finally {
            // This runs even after a failed assertion; storageCleanupScheduleEnabled is reset to
            // false rather than to a saved value.
            updateSettings(Map.of("requestPeriod", requestPeriod, "storageCleanupScheduleEnabled", false), token);
        }
        // A null token sends no Authorization header, and the settings route then answers 403.
        assertEquals(HttpStatus.FORBIDDEN, TestApi.post(rest, API + "settings", HERE, null).getStatusCode());
        assertTrue(TestApi.json(TestApi.post(rest, API + "users/user", Map.of("path", "", "id", users.getTechUser().getId()), token))
                .get("login").asText().equals(users.getTechUser().getLogin()));
        assertTrue(TestApi.json(TestApi.post(rest, API + "users?filter=", HERE, token)).get("users").isArray());
        assertTrue(TestApi.json(TestApi.post(rest, API + "license", HERE, token)).get("macs").size() > 0);
        assertEquals(versionHandler.getVersion(), TestApi.json(TestApi.post(rest, API + "version", HERE, null)).get("version").asText());
        // The date is in epoch milliseconds, one day back: 86_400_000 ms is 24 hours.
        assertTrue(TestApi.json(TestApi.post(rest, API + "events", Map.of("path", "", "date", System.currentTimeMillis() - 86_400_000L), null)).get("events").isArray());
        // Like version and events above, these two routes are called without a token and must
        // still answer 200.
        for (String route : List.of("storage", "system/info")) {
            assertEquals(HttpStatus.OK, TestApi.post(rest, API + route, HERE, null).getStatusCode());
        }
        // minFreeSpace comes back as the stored setting times 2^30, so a setting of 5 is reported
        // as 5368709120.
        assertEquals(settings.getSettings().getStorageMinFreeSpace() * 1073741824L,
                TestApi.json(TestApi.post(rest, API + "storage", HERE, null)).get("minFreeSpace").asLong());
    }

    /**
     * Wraps the values in deviceSettingsUpdateDto with a blank path and adds the parent's identity
     * fields from TestApi.parentInfo; a HashMap is used because Map.of is immutable.
     */
    private org.springframework.http.ResponseEntity<String> updateSettings(Map<String, Object> values, String token) {
        Map<String, Object> request = new HashMap<>(TestApi.parentInfo());
        request.put("deviceSettingsUpdateDto", Map.of("path", "", "settings", values));
        return TestApi.post(rest, API + "settings/update", request, token);
    }
}
