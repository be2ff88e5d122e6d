/*
 * Checks that a parent logged in with the technical account can read and change one analyst's
 * access to a device and to a group through the closed user routes. Setup creates the analyst,
 * registers a device by ping, and finds or creates a group; all three are reused on later runs.
 * The loop then sets access and reads it back, and the last calls check the error answers.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import ru.solnovex.spo.dc.crm.model.Group;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.GroupsControlService;
import ru.solnovex.spo.dc.crm.service.UsersControlService;

/** The user-access routes a parent's /proxy/users/user/devices|groups[/set] relays reach, answered locally. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClosedUsersControllerTest {
    private static final String USER = "/spo-dc/closed/api/v1/users/user/";
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private UsersControlService users;
    @Autowired
    private DevicesControlService devices;
    @Autowired
    private GroupsControlService groups;

    @Test
    void parentReadsAndSetsAUsersAccessToDevicesAndGroups() throws Exception {
        String token = TestApi.parentLogin(rest, users.getTechUser());
        TestApi.analyst(rest, users, "i7-access");
        // This lookup follows TestApi.analyst, which creates the user only when no user with
        // exactly this login exists yet.
        Long userId = users.findActiveUserByLogin("i7-access").getId();
        TestApi.ping(rest, "i7-access-st", "I7-ACCESS-MAC", "terminal");
        Long deviceId = devices.findDeviceByName("i7-access-st").getId();
        // Reuses the group named i7-access if it exists; otherwise saves a new one with parent -1
        // and order 1, so the group is created only on the first run.
        Long groupId = groups.findAll().stream().filter(g -> "i7-access".equals(g.getName())).findFirst()
                .orElseGet(() -> groups.save(new Group().setName("i7-access").setParentId(-1L).setGroupOrder(1))).getId();

        // Grants access first and revokes it second, so both directions are checked and the user
        // ends the test without access.
        for (boolean access : List.of(true, false)) {
            assertEquals(HttpStatus.OK, TestApi.post(rest, USER + "devices/set", Map.of("path", "", "id", userId,
                    "devices", List.of(Map.of("id", deviceId, "access", access))), token).getStatusCode());
            assertEquals(access, accessOf(TestApi.post(rest, USER + "devices", Map.of("path", "", "id", userId), token).getBody(), "devices", deviceId));
            assertEquals(HttpStatus.OK, TestApi.post(rest, USER + "groups/set", Map.of("path", "", "id", userId,
                    "groups", List.of(Map.of("id", groupId, "access", access))), token).getStatusCode());
            assertEquals(access, accessOf(TestApi.post(rest, USER + "groups", Map.of("path", "", "id", userId), token).getBody(), "groups", groupId));
        }
        // A user id that does not exist, -7, gives 404.
        assertEquals(HttpStatus.NOT_FOUND, TestApi.post(rest, USER + "devices", Map.of("path", "", "id", -7), token).getStatusCode());
        assertEquals(HttpStatus.FORBIDDEN, TestApi.post(rest, USER + "devices", Map.of("path", "", "id", userId), null).getStatusCode());
        // a path through a device that is not connected
        assertEquals(HttpStatus.METHOD_NOT_ALLOWED, TestApi.post(rest, USER + "groups", Map.of("path", "I7-ACCESS-MAC/", "id", userId), token).getStatusCode());
    }

    /**
     * Returns the access flag of the entry with the matching id in the named array; if the id is
     * not listed, the test fails with the whole body in the message.
     */
    private static boolean accessOf(String body, String list, Long id) throws Exception {
        for (JsonNode item : TestApi.JSON.readTree(body).get(list)) {
            if (item.get("id").asLong() == id) return item.get("access").asBoolean();
        }
        throw new AssertionError(id + " not in " + body);
    }
}
