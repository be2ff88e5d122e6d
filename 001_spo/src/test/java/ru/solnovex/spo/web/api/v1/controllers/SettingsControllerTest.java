/*
 * Exercises the settings and kiosk routes as an administrator. A changed screensaver duration is
 * read back from both the admin and the initial settings routes, then restored. Invalid values are
 * refused with a conflict and not stored. The kiosk routes report the version, disk space, system
 * status, licence alert and alert-sound flag.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

import java.util.Map;

import ru.solnovex.spo.ApiTest;
import ru.solnovex.spo.services.AlertSoundService;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpStatus.CONFLICT;
import static org.springframework.http.HttpStatus.OK;

class SettingsControllerTest extends ApiTest {

    @Autowired
    private AlertSoundService alertSoundService;

    /**
     * Sends an authenticated GET and returns the JSON body; the route is the assertion message, so
     * a non-OK status shows which route failed.
     */
    private Map get(String route, String token) {
        ResponseEntity<Map> response = call(GET, API + route, token, null, Map.class);
        assertEquals(OK, response.getStatusCode(), route);
        return response.getBody();
    }

    @Test
    void adminChangesASettingThatTheKioskSees() {
        String token = admin();
        // Using the current value plus one makes the change visible whatever is stored, e.g. 60
        // becomes 61.
        int duration = (Integer) get("/settings", token).get("screensaverDuration");
        assertEquals(OK, call(POST, API + "/settings", token, Map.of("screensaverDuration", duration + 1), String.class).getStatusCode());
        assertEquals(duration + 1, get("/settings", token).get("screensaverDuration"));
        assertEquals(duration + 1, get("/initial/settings", token).get("screensaverDuration"));
        // Restores the original duration so the shared settings row is unchanged for other tests.
        call(POST, API + "/settings", token, Map.of("screensaverDuration", duration), String.class);
    }

    @Test
    void invalidSettingsAreRefused() {
        String token = admin();
        // 300 exceeds the range of an IPv4 octet, so the request is expected to fail with
        // IP_VALIDATION_ERROR.
        ResponseEntity<Map> ip = call(POST, API + "/settings", token,
                Map.of("dcEnabled", true, "dcIp", "300.1.1.1", "dcPort", "8080", "dcInstanceName", "st"), Map.class);
        assertEquals(CONFLICT, ip.getStatusCode());
        assertEquals(ErrorCodes.IP_VALIDATION_ERROR.getCode(), ip.getBody().get("code"));
        // An envControlVideoDuration of 11 and an empty storageRoot are each expected to be
        // refused with a conflict.
        assertEquals(CONFLICT, call(POST, API + "/settings", token, Map.of("envControlVideoDuration", 11), String.class).getStatusCode());
        assertEquals(CONFLICT, call(POST, API + "/settings", token, Map.of("storageRoot", ""), String.class).getStatusCode());
        // The refused IP must not have been saved.
        assertNotEquals("300.1.1.1", get("/settings", token).get("dcIp"));
    }

    @Test
    void kioskStateShowsVersionDiskStatusAndAlert() {
        String token = admin();
        assertTrue(((String) get("/version", token).get("version")).startsWith("v."));
        Map storage = get("/storage", token);
        assertTrue(((Number) storage.get("total")).longValue() >= ((Number) storage.get("free")).longValue());
        Map info = get("/system/info", token);
        assertEquals("WORKING", info.get("systemStatus"));
        // A licence alert is expected because no valid licence is installed, as the licence test
        // also shows.
        assertEquals(true, info.get("licenseAlert"));

        // Playing the alert through the service sets the flag read by /alert; a GET on
        // /alert/disable clears it.
        alertSoundService.play();
        assertEquals(true, get("/alert", token).get("alert"));
        get("/alert/disable", token);
        assertEquals(false, get("/alert", token).get("alert"));
    }
}
