/*
 * Makes this data centre ping itself as its own child, then checks that the child appears in the
 * device tree and schema and that a path through the connected child is answered. The dc address,
 * port and instance name are saved first and restored in a finally block. That block also sets the
 * ParamsConfig port back to 0 and retires this machine's devices again.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.ReflectionTestUtils;

import ru.solnovex.spo.dc.TestApi;
import ru.solnovex.spo.dc.cache.DeviceCacheService;
import ru.solnovex.spo.dc.closed.service.PingService;
import ru.solnovex.spo.dc.config.ParamsConfig;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.enums.DeviceType;
import ru.solnovex.spo.dc.licensing.LicensingUtils;

/** This data centre pings itself as its parent: the parent's tree gets a child data centre. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DevicesControllerTest {
    private static final String TREE = "/spo-dc/closed/api/v1/devices/tree";
    @LocalServerPort
    private int port;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private PingService pingService;
    @Autowired
    private ParamsConfig paramsConfig;
    @Autowired
    private SettingsControlServiceImpl settingsService;
    @Autowired
    private DevicesControlService devices;
    @Autowired
    private DeviceCacheService cache;
    @Autowired
    private LicensingUtils licensing;

    @Test
    void childDataCentrePingingItsParentAppearsInTreeAndSchema() throws Exception {
        // Retires devices left under this machine's MACs, so the ping below registers a fresh
        // device named i7-child.
        TestApi.forgetMachineDevices(cache, devices, licensing);
        Settings settings = settingsService.getSettings();
        String ip = settings.getDcIp(), dcPort = settings.getDcPort(), name = settings.getDcInstanceName();
        try {
            // a random-port context leaves server.port, which the ping reports, at 0
            ReflectionTestUtils.setField(paramsConfig, "port", port);
            // Only the Settings object returned above is changed here, pointing the parent address
            // at this server's own port.
            settings.setDcIp("127.0.0.1").setDcPort(String.valueOf(port)).setDcInstanceName("i7-child");
            pingService.doPing();
            // After this first ping, the data centre reports WAITING_FOR_CONNECT for its link to
            // the parent.
            assertEquals("WAITING_FOR_CONNECT", TestApi.json(TestApi.post(rest, "/spo-dc/closed/api/v1/system/info",
                    Map.of("path", ""), null)).get("dataCenterConnectionStatus").asText());
            Device child = devices.findDeviceByName("i7-child");
            assertEquals(DeviceType.dc, child.getType());

            String tree = TestApi.post(rest, TREE, Map.of("path", ""), null).getBody();
            // This is a plain substring match, so the four fields must appear in exactly this
            // order and format in the tree JSON.
            assertTrue(tree.contains("\"name\":\"i7-child\",\"mac\":\"" + child.getMac() + "\",\"type\":\"dc\",\"status\":\"ONLINE\""), tree);
            assertTrue(rest.getForObject("/spo-dc/closed/api/v1/devices/schema", String.class).contains("\"name\":\"i7-child\""));

            // Permitting the child lets the tree route follow a path that starts with the child's
            // MAC.
            devices.permitConnectByUser(child.getId(), true);
            // a connected child answers for the rest of the path: here the child is this data centre, so its own tree
            assertEquals(TestApi.json(TestApi.post(rest, TREE, Map.of("path", ""), null)),
                    TestApi.json(TestApi.post(rest, TREE, Map.of("path", child.getMac() + "/"), null)));
            // A path through an unknown MAC gives 404.
            assertEquals(HttpStatus.NOT_FOUND, TestApi.post(rest, TREE, Map.of("path", "NO-SUCH-MAC/"), null).getStatusCode());
        } finally {
            settings.setDcIp(ip).setDcPort(dcPort).setDcInstanceName(name);
            // Restores the 0 that the random-port context left in ParamsConfig.
            ReflectionTestUtils.setField(paramsConfig, "port", 0);
            TestApi.forgetMachineDevices(cache, devices, licensing);
        }
    }
}
