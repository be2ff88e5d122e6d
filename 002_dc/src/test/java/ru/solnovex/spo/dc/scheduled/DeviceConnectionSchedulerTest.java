/*
 * Checks the scheduler's disconnect pass from end to end. Two devices register by ping over HTTP,
 * and one of them is then permitted by a user. Both get a last-packet time an hour old, written
 * straight into DeviceConnectionScheduler's static connections map. The test polls that map until
 * the permitted device's entry leaves it, then reads the status each device was given, and finally
 * expects one fresh ping to bring the permitted device back to CONNECTED.
 */
package ru.solnovex.spo.dc.scheduled;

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
import ru.solnovex.spo.dc.enums.DeviceStatus;

/** A device silent past the ping period and its delta is disconnected; its next ping brings it back. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DeviceConnectionSchedulerTest {
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private DevicesControlService devices;

    @Test
    void silentDevicesAreDisconnectedAndComeBackOnTheirNextPing() throws Exception {
        TestApi.ping(rest, "i7-silent", "I7-SILENT-MAC", "terminal");
        TestApi.ping(rest, "i7-silent-ok", "I7-SILENT-OK-MAC", "terminal");
        Device online = devices.findDeviceByName("i7-silent");
        // Permitting by user with true is the only difference between the two devices, and the
        // asserts below expect them to time out into different statuses.
        Device connected = devices.permitConnectByUser(devices.findDeviceByName("i7-silent-ok").getId(), true);
        // last packets an hour ago; the scheduler looks every 10 s
        DeviceConnectionScheduler.getConnections().put(online.getId(), System.currentTimeMillis() - 3_600_000);
        DeviceConnectionScheduler.getConnections().put(connected.getId(), System.currentTimeMillis() - 3_600_000);
        // Waits at most 30 × 500 ms = 15 s, one scheduler round plus slack. Only the permitted
        // device's entry is watched; the other was backdated at the same moment and is expected to
        // be handled in the same pass.
        for (int i = 0; i < 30 && DeviceConnectionScheduler.getConnections().containsKey(connected.getId()); i++) {
            Thread.sleep(500);
        }
        // The loop gives up silently after 15 s, so a scheduler that never ran surfaces here as a
        // wrong status.
        assertEquals(DeviceStatus.DISCONNECTED, devices.findById(online.getId()).getStatus());
        assertEquals(DeviceStatus.ATTACHED_DISCONNECTED, devices.findById(connected.getId()).getStatus());
        // This ping is the only step between the two asserts, so it alone must turn
        // ATTACHED_DISCONNECTED back into CONNECTED.
        assertEquals(HttpStatus.OK, TestApi.ping(rest, "i7-silent-ok", "I7-SILENT-OK-MAC", "terminal").getStatusCode());
        assertEquals(DeviceStatus.CONNECTED, devices.findById(connected.getId()).getStatus());
    }
}
