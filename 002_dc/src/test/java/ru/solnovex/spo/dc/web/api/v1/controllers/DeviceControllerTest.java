/*
 * Checks the permit endpoint: an administrator moves a pinged device to CONNECTED and then
 * BLOCKED, gets 405 once the device is disconnected and 404 for an id no device has, while an
 * analyst token or no token gets 403.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.dc.TestApi;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.UsersControlService;

@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DeviceControllerTest {
    /**
     * Filled in with String.formatted, where %d is the device id and %b the permit flag; (7, true)
     * gives .../devices/7/permit?permit=true.
     */
    private static final String PERMIT = "/spo-dc/web/api/v1/devices/%d/permit?permit=%b";
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private DevicesControlService devices;
    @Autowired
    private UsersControlService users;

    @Test
    void administratorPermitsAndBlocksAnOnlineDevice() throws Exception {
        TestApi.ping(rest, "i7-permit", "I7-PERMIT-MAC", "terminal");
        Device device = devices.findDeviceByName("i7-permit");
        String admin = TestApi.login(rest, "admin", "admin");

        // The new status is read from the body of the permit response itself, not from the
        // service.
        assertEquals("CONNECTED", TestApi.json(TestApi.post(rest, PERMIT.formatted(device.getId(), true), null, admin)).get("status").asText());
        assertEquals("BLOCKED", TestApi.json(TestApi.post(rest, PERMIT.formatted(device.getId(), false), null, admin)).get("status").asText());
        // Disconnected through the service, so the next permit targets a device that is known but
        // no longer online, which gives 405 rather than 404.
        devices.disconnect(device);
        assertEquals(HttpStatus.METHOD_NOT_ALLOWED, TestApi.post(rest, PERMIT.formatted(device.getId(), true), null, admin).getStatusCode());
        // No device has id -5, so the answer is 404.
        assertEquals(HttpStatus.NOT_FOUND, TestApi.post(rest, PERMIT.formatted(-5L, true), null, admin).getStatusCode());
    }

    @Test
    void onlyAdministratorMayPermit() {
        String analyst = TestApi.analyst(rest, users, "i7-analyst");
        // 403 is expected whether or not a device with id 1 exists.
        assertEquals(HttpStatus.FORBIDDEN, TestApi.post(rest, PERMIT.formatted(1L, true), null, analyst).getStatusCode());
        assertEquals(HttpStatus.FORBIDDEN, TestApi.post(rest, PERMIT.formatted(1L, true), null, null).getStatusCode());
    }
}
