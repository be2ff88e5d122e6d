package ru.solnovex.spo.dc;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import ru.solnovex.spo.dc.cache.DeviceCacheService;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.licensing.LicensingUtils;

/** Calls of the data centre's routes shared by the tests where it meets a station, a child or a parent. */
public final class TestApi {
    /**
     * Shared Jackson mapper for reading every response body the tests get back as a String.
     */
    public static final ObjectMapper JSON = new ObjectMapper();
    /** JSON trees equal, numbers compared by value (a station's 90 is the data centre's 90.0). */
    public static final Comparator<JsonNode> BY_VALUE = (a, b) -> a.equals(b)
            || a.isNumber() && b.isNumber() && a.decimalValue().compareTo(b.decimalValue()) == 0 ? 0 : 1;

    private TestApi() {
    }

    /**
     * A null token leaves out the Authorization header, which the no-login cases rely on. A token
     * is sent as is, with no scheme prefix.
     */
    public static HttpEntity<Object> entity(Object body, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) headers.set(HttpHeaders.AUTHORIZATION, token);
        return new HttpEntity<>(body, headers);
    }

    /**
     * The body always comes back as a String, so a test can check the status and still parse JSON
     * when it needs to.
     */
    public static ResponseEntity<String> post(TestRestTemplate rest, String url, Object body, String token) {
        return rest.exchange(url, HttpMethod.POST, entity(body, token), String.class);
    }

    public static JsonNode json(ResponseEntity<String> response) throws Exception {
        return JSON.readTree(response.getBody());
    }

    /** Token of the data centre's web login. */
    public static String login(TestRestTemplate rest, String login, String password) {
        return (String) rest.postForObject("/spo-dc/web/api/v1/auth/login", Map.of("login", login, "password", password), Map.class).get("token");
    }

    /** Token a parent gets from this data centre: the technical account's login and stored password string. */
    public static String parentLogin(TestRestTemplate rest, User tech) {
        // Map.of results cannot be added to, so the parent fields are first copied into a HashMap.
        Map<String, Object> request = new HashMap<>(parentInfo());
        // A blank path addresses this data centre itself. The password is the technical user's
        // stored string, exactly as getPassword returns it.
        request.putAll(Map.of("login", tech.getLogin(), "password", tech.getPassword(), "role", "administrator", "userInfo", "parent admin", "path", ""));
        return (String) rest.postForObject("/spo-dc/closed/api/v1/auth/login", request, Map.class).get("token");
    }

    /** An analyst of this data centre (made once, as a parent makes users here) and its web token. */
    public static String analyst(TestRestTemplate rest, UsersControlService users, String login) {
        // The filter can match more than the exact login, so only an exact match counts. The user
        // is created once, and later runs reuse it.
        if (users.findByFilter(login).stream().noneMatch(user -> login.equals(user.getLogin()))) {
            // The user is created through the closed API with a parent token, the way a parent
            // creates users here.
            post(rest, "/spo-dc/closed/api/v1/users/user/create", Map.of("updateParams", Map.of("path", "", "login", login,
                    "password", "analyst1", "lastName", login, "roleName", "Аналитик")), parentLogin(rest, users.getTechUser()));
        }
        // An existing user is assumed to have this same password, so the web login succeeds.
        return login(rest, login, "analyst1");
    }

    /**
     * These parent identity fields are merged into the parent login and into each settings update.
     */
    public static Map<String, Object> parentInfo() {
        return Map.of("deviceInfo", "192.0.2.1/AA-AA-AA-AA-AA-AA", "remoteUserInfo", "parent admin", "remoteLogin", "parent-admin");
    }

    /** A ping as another station or data centre sends it. */
    public static ResponseEntity<String> ping(TestRestTemplate rest, String name, String mac, String type) {
        // No token is sent. The type decides whether the ping is accepted, since a "camera" type
        // is refused.
        return post(rest, "/spo-dc/closed/api/v1/ping", Map.of("name", name, "mac", mac, "type", type, "timezone", "UTC",
                "port", "9", "pingStatus", "ONLINE", "licenseValid", false, "version", "1"), null);
    }

    /**
     * The station and this data centre ping with this machine's MAC; a device left by an earlier test or run under it
     * is renamed and marked deleted, so each test registers afresh.
     */
    public static void forgetMachineDevices(DeviceCacheService cache, DevicesControlService devices, LicensingUtils licensing) {
        // Putting the id into the new MAC and name keeps each forgotten device distinct. The saved
        // device is put back into the cache so that cache and store agree.
        cache.getDevices().stream().filter(d -> licensing.getAllMacs().contains(d.getMac()))
                .forEach(d -> cache.addDevice(devices.save(d.setMac("forgotten-" + d.getId()).setName("forgotten-" + d.getId()).setDeleted(true))));
    }
}
