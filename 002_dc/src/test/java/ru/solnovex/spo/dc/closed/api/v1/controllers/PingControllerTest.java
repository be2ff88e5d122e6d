/*
 * Runs the data centre on a random port and checks its ping answers, both for a ping posted
 * directly and for pings from a real station process pointed at it. The results depend on the
 * order of the steps. Which names and MACs are already known decides whether the station gets
 * WRONG_MAC, WAITING_FOR_CONNECT, CONNECTED, WRONG_NAME or BLOCKED.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.dc.StationProcess;
import ru.solnovex.spo.dc.TestApi;
import ru.solnovex.spo.dc.cache.DeviceCacheService;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.licensing.LicensingUtils;

@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PingControllerTest {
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
    private SettingsControlServiceImpl settings;

    @Test
    void stationPingRegistersItAndEveryAnswerReachesTheStation() throws Exception {
        TestApi.forgetMachineDevices(cache, devices, licensing);
        var other = TestApi.ping(rest, "i7-other", "I7-OTHER-MAC", "terminal");
        // The answer to a direct ping carries pingPeriod, which must equal the stored setting.
        assertEquals(settings.getSettings().getPingPeriod(), TestApi.json(other).get("pingPeriod").asLong());

        // At this point the station's MAC is unknown, but i7-other already belongs to another MAC,
        // so the answer is WRONG_MAC.
        assertEquals("WRONG_MAC", StationProcess.ping(port, "i7-other"));
        assertEquals("WAITING_FOR_CONNECT", StationProcess.ping(port, "i7-st"));
        Device station = devices.findDeviceByName("i7-st");
        assertEquals(DeviceStatus.ONLINE, station.getStatus());
        // The recorded port must be the free port the station process was started on.
        assertEquals(StationProcess.PORT, station.getPort());
        assertEquals("CONNECTED", StationProcess.ping(port, "i7-st"));
        // The station's MAC is now registered as i7-st, so pinging under another name gives
        // WRONG_NAME.
        assertEquals("WRONG_NAME", StationProcess.ping(port, "i7-other"));

        String admin = TestApi.login(rest, "admin", "admin");
        // The permit flag is appended to the query, so the URL ends in permit=false or
        // permit=true.
        String permit = "/spo-dc/web/api/v1/devices/" + station.getId() + "/permit?permit=";
        TestApi.post(rest, permit + false, null, admin);
        // Revoking the permit makes the next ping BLOCKED; granting it again brings back
        // CONNECTED.
        assertEquals("BLOCKED", StationProcess.ping(port, "i7-st"));
        TestApi.post(rest, permit + true, null, admin);
        assertEquals("CONNECTED", StationProcess.ping(port, "i7-st"));
        assertEquals(DeviceStatus.CONNECTED, devices.findDeviceByName("i7-st").getStatus());
    }

    @Test
    void pingOfUnknownTypeOrWithoutNameIsRefused() {
        // Both pings fail validation with 400: the first has an unsupported device type, the
        // second a blank name.
        assertEquals(HttpStatus.BAD_REQUEST, TestApi.ping(rest, "i7-camera", "I7-CAMERA-MAC", "camera").getStatusCode());
        assertEquals(HttpStatus.BAD_REQUEST, TestApi.ping(rest, " ", "I7-CAMERA-MAC", "terminal").getStatusCode());
    }
}
