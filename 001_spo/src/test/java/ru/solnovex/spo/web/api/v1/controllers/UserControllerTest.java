/*
 * Drives the user API as an administrator. One test runs a camera user through create, filtered
 * search, read, patch and delete. Another checks refusals for a taken code or login, invalid
 * symbols, an unknown id and the seeded user with id 1. A third attaches a camera to a user
 * through the database and frees it through the API, and the last lists roles. Codes built from
 * System.nanoTime keep each run's users apart from earlier data.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.solnovex.spo.ApiTest;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.PATCH;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpStatus.BAD_REQUEST;
import static org.springframework.http.HttpStatus.NOT_FOUND;
import static org.springframework.http.HttpStatus.OK;

class UserControllerTest extends ApiTest {

    private static final String USERS = API + "/users";

    /**
     * Builds the body for a user with the Пользователь role. It is wrapped in a HashMap because
     * Map.of is immutable and callers add fields such as disabled.
     */
    private Map<String, Object> cameraUser(String lastName, String code) {
        return new HashMap<>(Map.of("firstName", "Пётр", "lastName", lastName, "roleName", "Пользователь", "code", code));
    }

    @Test
    void adminCreatesFindsUpdatesAndDeletesAUser() {
        String token = admin();
        // The code and last name are unique per run, so the filtered search must find exactly one
        // user.
        String code = "C" + System.nanoTime();
        String lastName = "Testov" + code;
        assertEquals(OK, call(POST, USERS, token, cameraUser(lastName, code), String.class).getStatusCode());

        // The filter is sent in lower case while the last name was saved in mixed case, so the
        // search is expected to ignore case.
        List<Map> found = (List<Map>) call(GET, USERS + "?filter=" + lastName.toLowerCase(), token, null, Map.class).getBody().get("users");
        assertEquals(1, found.size());
        String user = USERS + "/" + found.get(0).get("id");
        assertEquals(code, call(GET, user, token, null, Map.class).getBody().get("code"));

        Map<String, Object> change = cameraUser(lastName + "a", code);
        change.put("disabled", true);
        // The patch sends the full body again with a changed last name and disabled set to true.
        assertEquals(OK, call(PATCH, user, token, change, String.class).getStatusCode());
        Map changed = call(GET, user, token, null, Map.class).getBody();
        assertEquals(lastName + "a", changed.get("lastName"));
        assertEquals(true, changed.get("disabled"));

        assertEquals(OK, call(DELETE, user, token, null, String.class).getStatusCode());
        // A second delete of the same id answers 404, so a deleted user is not found again.
        assertEquals(NOT_FOUND, call(DELETE, user, token, null, String.class).getStatusCode());
        assertTrue(((List) call(GET, USERS + "?filter=" + lastName, token, null, Map.class).getBody().get("users")).isEmpty());
    }

    @Test
    void savingRefusesTakenLoginOrCodeInvalidSymbolsAndUnknownOrFixedUsers() {
        String token = admin();
        String code = "D" + System.nanoTime();
        assertEquals(OK, call(POST, USERS, token, cameraUser("Dup" + code, code), String.class).getStatusCode());
        // An Оператор body whose login, admin, is expected to be taken already.
        Map<String, Object> operator = new HashMap<>(Map.of("lastName", "Op", "roleName", "Оператор", "login", "admin", "password", "p"));

        // Same code as the user created above, but a different last name.
        assertError(ErrorCodes.CODE_EXIST, call(POST, USERS, token, cameraUser("Other", code), Map.class));
        assertError(ErrorCodes.LOGIN_EXIST, call(POST, USERS, token, operator, Map.class));
        // The '<' in the last name should trigger the invalid-symbols error; a fresh code keeps
        // the refusal down to the symbol alone.
        assertError(ErrorCodes.INVALID_SYMBOLS_ERROR, call(POST, USERS, token, cameraUser("Te<st", "E" + code), Map.class));
        // An id that is expected not to exist.
        assertError(ErrorCodes.USER_NOT_FOUND, call(PATCH, USERS + "/999999999", token, cameraUser("Any", "F" + code), Map.class));
        // the seeded administrator keeps its role and cannot be deleted
        assertError(ErrorCodes.USER_NOT_FOUND, call(PATCH, USERS + "/1", token, operator, Map.class));
        // Deleting user 1 also answers 404.
        assertEquals(NOT_FOUND, call(DELETE, USERS + "/1", token, null, String.class).getStatusCode());
        // Marks the one user this test created as deleted directly in the database.
        jdbc.update("UPDATE users SET deleted = true WHERE code = ?", code);
    }

    @Test
    void unassignFreesTheCameraOfTheUser() {
        String token = admin();
        long userId = insertUser("cam" + System.nanoTime(), 4, false);
        // RETURNING id yields the new camera's id from the same statement.
        long cameraId = jdbc.queryForObject("INSERT INTO cameras (uid, user_id, assign_time) VALUES (?, ?, now()) RETURNING id",
                Long.class, "U" + userId, userId);
        // The user read back reports this camera as assignedCamera.
        assertEquals(cameraId, ((Number) call(GET, USERS + "/" + userId, token, null, Map.class).getBody().get("assignedCamera")).longValue());

        assertEquals(OK, call(DELETE, USERS + "/" + userId + "/cameras", token, null, String.class).getStatusCode());
        // Unassigning clears the camera's user_id and leaves the camera row in place.
        assertNull(jdbc.queryForObject("SELECT user_id FROM cameras WHERE id = ?", Long.class, cameraId));
        // A second unassign, with no camera left on the user, answers 400.
        assertEquals(BAD_REQUEST, call(DELETE, USERS + "/" + userId + "/cameras", token, null, String.class).getStatusCode());
        // Cleanup deletes events referring to the camera or user first, then the camera, then the
        // user, so no remaining row points at a removed one.
        jdbc.update("DELETE FROM events WHERE camera_id = ? OR user_id = ? OR operator_id = ?", cameraId, userId, userId);
        jdbc.update("DELETE FROM cameras WHERE id = ?", cameraId);
        jdbc.update("DELETE FROM users WHERE id = ?", userId);
    }

    @Test
    void rolesAreListedByTheirRussianNames() {
        List roles = (List) call(GET, API + "/roles", admin(), null, Map.class).getBody().get("roles");
        // The list is passed as the message, so a failure shows which roles came back.
        assertTrue(roles.containsAll(List.of("Администратор", "Оператор", "Пользователь")), roles.toString());
    }

    /**
     * Each refusal is expected as 409 Conflict with the expected error code in the body's code
     * field.
     */
    private static void assertError(ErrorCodes expected, ResponseEntity<Map> response) {
        assertEquals(HttpStatus.CONFLICT, response.getStatusCode());
        assertEquals(expected.getCode(), response.getBody().get("code"));
    }
}
