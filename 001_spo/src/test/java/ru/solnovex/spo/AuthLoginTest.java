/*
 * Tests login. Correct admin credentials return 200 and a token that opens three protected GET
 * routes. A wrong password is answered with 403, and a request for slots sent without a token gets
 * no 2xx status.
 */
package ru.solnovex.spo;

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

    private static final String AUTH = "/spo-web/api/v1/auth";

    @Autowired
    private TestRestTemplate rest;

    @Test
    void loginWithRightPasswordGivesTokenThatOpensProtectedRoutes() {
        ResponseEntity<Map> login = rest.postForEntity(AUTH, Map.of("login", "admin", "password", "admin"), Map.class);
        assertEquals(HttpStatus.OK, login.getStatusCode());
        // The token is read from the "token" key of the JSON body.
        String token = (String) login.getBody().get("token");
        assertNotNull(token);

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        // The route is passed as the assertion message, so a failure names the route that did not
        // return 200.
        for (String route : new String[]{"/spo-web/api/v1/initial", "/spo-web/api/v1/system/info", "/spo-web/api/v1/slots"}) {
            assertEquals(HttpStatus.OK, rest.exchange(route, HttpMethod.GET, new HttpEntity<>(headers), String.class).getStatusCode(), route);
        }
    }

    @Test
    void wrongPasswordIsForbiddenAndNoTokenIsRefused() {
        assertEquals(HttpStatus.FORBIDDEN, rest.postForEntity(AUTH, Map.of("login", "admin", "password", "wrong"), String.class).getStatusCode());
        // Only a non-2xx status is required here, not a particular error code.
        assertEquals(false, rest.getForEntity("/spo-web/api/v1/slots", String.class).getStatusCode().is2xxSuccessful());
    }
}
