/*
 * Base class for API tests that run the application on a random port under the test profile. It
 * logs in through the auth route to get a bearer token, sends requests with or without that token,
 * inserts users straight into the database, and polls for conditions that become true
 * asynchronously.
 */
package ru.solnovex.spo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Same context as AuthLoginTest (shared through the context cache), with the calls the API tests make. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTest {

    protected static final String API = "/spo-web/api/v1";

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    protected String login(String login, String password) {
        // Asserts 200 before reading the body, so wrong credentials fail the test here instead of
        // returning a null token.
        ResponseEntity<Map> response = rest.postForEntity(API + "/auth", Map.of("login", login, "password", password), Map.class);
        assertEquals(HttpStatus.OK, response.getStatusCode());
        return (String) response.getBody().get("token");
    }

    protected String admin() {
        return login("admin", "admin");
    }

    /** A user of the given role with the password "admin" (the hash of the seeded administrator). */
    protected long insertUser(String login, long roleId, boolean disabled) {
        // The password column is copied from the row with id 1, so that row must exist; the
        // generated id of the new user is returned.
        return jdbc.queryForObject("INSERT INTO users (login, password, last_name, role_id, disabled) "
                + "SELECT ?, password, 'Тестовый', ?, ? FROM users WHERE id = 1 RETURNING id", Long.class, login, roleId, disabled);
    }

    protected <T> ResponseEntity<T> call(HttpMethod method, String url, String token, Object body, Class<T> type) {
        HttpHeaders headers = new HttpHeaders();
        // A null token sends no Authorization header, which lets tests check that anonymous calls
        // are refused.
        if (token != null) {
            headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        }
        return rest.exchange(url, method, new HttpEntity<>(body, headers), type);
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times with 100 ms pauses, about 30 s in all, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // The condition is evaluated once more, so a timeout fails here and a late success still
        // passes.
        assertTrue(condition.getAsBoolean());
    }
}
