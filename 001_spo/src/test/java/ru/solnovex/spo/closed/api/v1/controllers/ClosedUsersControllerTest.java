/*
 * Exercises the closed API over HTTP. A technical account logs in with the stored password hash
 * and gets a token. With that token it creates, finds, updates and deletes a user, then logs out,
 * after which the token is refused. The post helper sends the bare token in the Authorization
 * header. The user helper wraps the user fields with the device and remote-user details these
 * endpoints take. The second test logs in with the analyst role and checks that the token is
 * limited to that role on the main API.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.solnovex.spo.ApiTest;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.http.HttpStatus.CONFLICT;
import static org.springframework.http.HttpStatus.FORBIDDEN;
import static org.springframework.http.HttpStatus.NOT_FOUND;
import static org.springframework.http.HttpStatus.OK;
import static org.springframework.http.HttpStatus.UNAUTHORIZED;

/** The data centre logs in with the stored hash of the technical account, manages users and logs out. */
class ClosedUsersControllerTest extends ApiTest {

    /**
     * Prefix of every closed endpoint used here.
     */
    private static final String CLOSED = "/spo/closed/api/v1";

    /**
     * Every closed call goes out as POST, including reads such as the user list and a single user;
     * the login call passes an empty token.
     */
    private <T> ResponseEntity<T> post(String path, String token, Object body, Class<T> type) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, token); // the data centre sends the bare token
        return rest.postForEntity(CLOSED + path, new HttpEntity<>(body, headers), type);
    }

    /**
     * Copied into a HashMap because Map.of is immutable and rejects nulls. That is also why the id
     * is added only for updates and left out on create.
     */
    private Map<String, Object> user(Long id, String lastName, String code) {
        Map<String, Object> params = new HashMap<>(Map.of("firstName", "Анна", "lastName", lastName, "roleName", "Пользователь",
                "code", code, "disabled", false));
        if (id != null) {
            params.put("id", id);
        }
        return Map.of("deviceInfo", "127.0.0.1", "remoteUserInfo", "dc admin", "updateParams", params);
    }

    @Test
    void dataCentreManagesUsersWithItsSession() {
        // an administrator of its own, since logging out revokes the token, the same for one login within a second
        String technical = "tech" + System.nanoTime();
        insertUser(technical, 1, false);
        // The raw value of the password column; the closed login expects this stored hash in the
        // password field.
        String hash = jdbc.queryForObject("SELECT password FROM users WHERE id = 1", String.class);
        Map<String, String> login = new HashMap<>(Map.of("role", "administrator", "login", technical, "password", "admin",
                "deviceInfo", "127.0.0.1", "userInfo", "dc admin", "remoteLogin", "dcadmin"));
        // The same login with the plain password "admin" is refused with 403; only after swapping
        // in the hash read above does it succeed.
        assertEquals(FORBIDDEN, post("/auth/login", "", login, String.class).getStatusCode());
        login.put("password", hash);
        ResponseEntity<Map> session = post("/auth/login", "", login, Map.class);
        assertEquals(OK, session.getStatusCode());
        String token = (String) session.getBody().get("token");

        // A nanoTime-based code keeps each run's code fresh, so the first create succeeds and only
        // the second one collides.
        String code = "R" + System.nanoTime();
        assertEquals(OK, post("/users/user/create", token, user(null, "Remote" + code, code), String.class).getStatusCode());
        // A second user with the same code gets 409 with CODE_EXIST in the body's code field.
        ResponseEntity<Map> taken = post("/users/user/create", token, user(null, "Other" + code, code), Map.class);
        assertEquals(CONFLICT, taken.getStatusCode());
        assertEquals(ErrorCodes.CODE_EXIST.getCode(), taken.getBody().get("code"));

        // Filtering on the unique last name must find exactly the user just created.
        List<Map> found = (List<Map>) post("/users?filter=Remote" + code, token, Map.of(), Map.class).getBody().get("users");
        assertEquals(1, found.size());
        Long id = ((Number) found.get(0).get("id")).longValue();
        assertEquals(OK, post("/users/user/update", token, user(id, "Changed" + code, code), String.class).getStatusCode());
        assertEquals("Changed" + code, post("/users/user", token, Map.of("id", id), Map.class).getBody().get("lastName"));
        // A last name containing a brace is rejected with 409 even though the code is unchanged.
        assertEquals(CONFLICT, post("/users/user/update", token, user(id, "Ch{anged", code), String.class).getStatusCode());
        assertEquals(OK, post("/users/user/delete", token, Map.of("id", id), String.class).getStatusCode());
        // Deleting the same id again gives 404, so a repeated delete reports failure rather than
        // success.
        assertEquals(NOT_FOUND, post("/users/user/delete", token, Map.of("id", id), String.class).getStatusCode());

        // Logout names the role and login; afterwards the same token gets 401 on the user list.
        Map<String, String> logout = Map.of("deviceInfo", "127.0.0.1", "userInfo", "dc admin", "path", "", "role", "administrator", "login", technical);
        assertEquals(OK, post("/logout", token, logout, String.class).getStatusCode());
        assertEquals(UNAUTHORIZED, post("/users?filter=", token, Map.of(), String.class).getStatusCode());
        // The events that reference the technical user are removed before the user row itself.
        jdbc.update("DELETE FROM events WHERE user_id IN (SELECT id FROM users WHERE login = ?) OR operator_id IN (SELECT id FROM users WHERE login = ?)", technical, technical);
        jdbc.update("DELETE FROM users WHERE login = ?", technical);
    }

    @Test
    void remoteTokenActsWithTheAskedRole() {
        // Logs in as admin but asks for the analyst role, so the token carries analyst rights
        // only.
        String hash = jdbc.queryForObject("SELECT password FROM users WHERE id = 1", String.class);
        Map<String, String> login = Map.of("role", "analyst", "login", "admin", "password", hash,
                "deviceInfo", "127.0.0.1", "userInfo", "dc analyst", "remoteLogin", "dcanalyst", "path", "");
        String token = (String) post("/auth/login", "", login, Map.class).getBody().get("token");
        // Settings are forbidden for this token, while the archive list is allowed.
        assertEquals(FORBIDDEN, call(HttpMethod.GET, API + "/settings", token, null, String.class).getStatusCode());
        assertEquals(OK, call(HttpMethod.POST, API + "/archive", token, Map.of("limit", 1), String.class).getStatusCode());
    }
}
