/*
 * Tests the restart route. A user created with role 3 and logged in is answered with 403. The
 * second test starts a separate application through main on a free port, logs in as admin with its
 * own RestTemplate, and calls restart. It then waits until the first context is inactive and a
 * different, active one has taken its place in SpoApplication's static field.
 */
package ru.solnovex.spo;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.RestTemplate;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpStatus.FORBIDDEN;
import static org.springframework.http.HttpStatus.OK;

class SpoApplicationTest extends ApiTest {

    private static ConfigurableApplicationContext running() {
        // Reads SpoApplication's private static context field by reflection; after a restart it
        // refers to the new context.
        return (ConfigurableApplicationContext) ReflectionTestUtils.getField(SpoApplication.class, "context");
    }

    @Test
    void restartNeedsTheBackupActionOfTheAdministrator() {
        // nanoTime makes the login unique, so reruns do not collide with rows left from an earlier
        // run.
        String login = "operator" + System.nanoTime();
        insertUser(login, 3, false);
        // The password "admin" works because insertUser copies the seeded administrator's hash.
        assertEquals(FORBIDDEN, call(GET, API + "/system/restart", login(login, "admin"), null, String.class).getStatusCode());
        // Events that reference the user are removed before the user row.
        jdbc.update("DELETE FROM events WHERE user_id IN (SELECT id FROM users WHERE login = ?) OR operator_id IN (SELECT id FROM users WHERE login = ?)", login, login);
        jdbc.update("DELETE FROM users WHERE login = ?", login);
    }

    @Test
    void restartRouteClosesTheContextAndStartsANewOne() throws Exception {
        // Port 0 lets the server pick a free port, so this instance does not clash with the test's
        // own context.
        SpoApplication.main(new String[]{"--server.port=0", "--spring.profiles.active=test"});
        ConfigurableApplicationContext first = running();
        // The port actually bound is read from the local.server.port property of the started
        // context.
        String url = "http://localhost:" + first.getEnvironment().getProperty("local.server.port") + API;
        RestTemplate station = new RestTemplateBuilder().build();
        String token = (String) station.postForObject(url + "/auth", Map.of("login", "admin", "password", "admin"), Map.class).get("token");
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);

        assertEquals(OK, station.exchange(url + "/system/restart", HttpMethod.GET, new HttpEntity<>(headers), String.class).getStatusCode());
        // Uses ApiTest.await, so the restart has about 30 s to finish.
        await(() -> !first.isActive() && running() != first && running().isActive());
        // Closes the restarted context so it does not outlive the test.
        running().close();
    }
}
