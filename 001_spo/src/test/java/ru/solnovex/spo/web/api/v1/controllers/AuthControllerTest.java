/*
 * Tests signing in and out through the auth API. A revoked token is refused afterwards, and
 * /access checks the password of the signed-in user. A disabled user gets a conflict carrying its
 * error code, and an unknown login is forbidden. Tests that insert users remove them again, events
 * first.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

import java.util.Map;

import ru.solnovex.spo.ApiTest;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpStatus.CONFLICT;
import static org.springframework.http.HttpStatus.FORBIDDEN;
import static org.springframework.http.HttpStatus.OK;
import static org.springframework.http.HttpStatus.UNAUTHORIZED;

class AuthControllerTest extends ApiTest {

    @Test
    void logoutRevokesTheToken() {
        // a user of its own, since the revoked token is the same for one login within a second
        String login = "leaving" + System.nanoTime();
        // The third argument set to false leaves the user enabled; "admin" is the password that
        // logs it in.
        insertUser(login, 3, false);
        String token = login(login, "admin");
        assertEquals(OK, call(GET, API + "/auth/logout", token, null, String.class).getStatusCode());
        // The revoked token is refused on any route afterwards.
        assertEquals(UNAUTHORIZED, call(GET, API + "/slots", token, null, String.class).getStatusCode());
        // Events naming the user as user or operator are removed before the user row.
        jdbc.update("DELETE FROM events WHERE user_id IN (SELECT id FROM users WHERE login = ?) OR operator_id IN (SELECT id FROM users WHERE login = ?)", login, login);
        jdbc.update("DELETE FROM users WHERE login = ?", login);
    }

    @Test
    void accessRechecksThePasswordOfTheSignedInUser() {
        String token = admin();
        assertEquals(OK, call(POST, API + "/access", token, Map.of("password", "admin"), String.class).getStatusCode());
        // A wrong password is refused with 403 while the token stays valid.
        assertEquals(FORBIDDEN, call(POST, API + "/access", token, Map.of("password", "wrong"), String.class).getStatusCode());
    }

    @Test
    void disabledUserIsRefusedWithItsCodeAndUnknownUserIsForbidden() {
        String login = "disabled" + System.nanoTime();
        insertUser(login, 3, true);
        ResponseEntity<Map> disabled = rest.postForEntity(API + "/auth", Map.of("login", login, "password", "admin"), Map.class);
        // A disabled user gets 409, with the USER_DISABLED code in the body.
        assertEquals(CONFLICT, disabled.getStatusCode());
        assertEquals(ErrorCodes.USER_DISABLED.getCode(), disabled.getBody().get("code"));
        // Prefixing "x" makes a login no user has.
        assertEquals(FORBIDDEN, rest.postForEntity(API + "/auth", Map.of("login", "x" + login, "password", "admin"), String.class).getStatusCode());
        jdbc.update("DELETE FROM events WHERE user_id IN (SELECT id FROM users WHERE login = ?) OR operator_id IN (SELECT id FROM users WHERE login = ?)", login, login);
        jdbc.update("DELETE FROM users WHERE login = ?", login);
    }
}
