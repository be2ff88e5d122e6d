/*
 * Starts the whole data centre on a random port with the test profile and drives its web login
 * over HTTP. A correct admin/admin login must return a token that works on later requests. A wrong
 * password must be answered with 403, and a request with no token must not succeed.
 */
package ru.solnovex.spo.dc;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ActiveProfiles;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AuthLoginTest {

    private static final String LOGIN = "/spo-dc/web/api/v1/auth/login";
    private static final String SCHEMA = "/spo-dc/closed/api/v1/devices/schema";

    @Autowired
    private TestRestTemplate rest;

    @Test
    void loginWithRightPasswordGivesTokenThatOpensProtectedRoutes() {
        ResponseEntity<Map> login = rest.postForEntity(LOGIN, Map.of("login", "admin", "password", "admin"), Map.class);
        assertEquals(HttpStatus.OK, login.getStatusCode());
        // The body is read as a raw Map, so the token comes from its "token" key; if the key is
        // missing, the assertNotNull below fails.
        String token = (String) login.getBody().get("token");
        assertNotNull(token);

        HttpHeaders headers = new HttpHeaders();
        // The schema route gets the bare token, and the archive route below gets it with a "Bearer
        // " prefix, so both header forms are expected to return 200.
        headers.set(HttpHeaders.AUTHORIZATION, token);
        assertEquals(HttpStatus.OK, rest.exchange(SCHEMA, HttpMethod.GET, new HttpEntity<>(headers), String.class).getStatusCode());
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        assertEquals(HttpStatus.OK, rest.exchange("/spo-dc/web/api/v1/archive", HttpMethod.POST,
                new HttpEntity<>(Map.of(), headers), String.class).getStatusCode());
    }

    @Test
    void wrongPasswordIsForbiddenAndNoTokenIsRefused() {
        assertEquals(HttpStatus.FORBIDDEN, rest.postForEntity(LOGIN, Map.of("login", "admin", "password", "wrong"), String.class).getStatusCode());
        assertNotEquals2xx(rest.postForEntity("/spo-dc/web/api/v1/archive", Map.of(), String.class));
    }

    private static void assertNotEquals2xx(ResponseEntity<?> response) {
        // Only the 2xx range is checked, so any 3xx, 4xx or 5xx passes; the response text becomes
        // the failure message.
        assertEquals(false, response.getStatusCode().is2xxSuccessful(), response.toString());
    }
}
