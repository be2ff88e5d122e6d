package ru.solnovex.spo.dc;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.web.client.RestTemplate;

import ru.solnovex.spo.dc.closed.service.ClientErrorHandler;

/**
 * The real station (001_spo) in its own JVM, started once for the tests where the data centre meets it.
 * One JVM cannot hold both programs: the station scans ru.solnovex.spo.**, which holds the data centre too, and both
 * ship application.properties, schema.sql and data.sql. The station runs from 001_spo/target/classes with the runtime
 * classpath its build writes to 001_spo/target/classpath.txt (so 001_spo is built first, as `mvn -B test` does),
 * on a free port and the database given by -Ddb.name (default spo_test).
 */
public final class StationProcess {
    /**
     * Chosen once per JVM when the class loads, before the station process is started.
     */
    public static final int PORT = freePort();
    public static final String URL = "http://127.0.0.1:" + PORT;
    private static final String DB = "jdbc:postgresql://localhost:5432/" + System.getProperty("db.name", "spo_test");
    private static final RestTemplate REST = new RestTemplate();
    private static String token;

    static {
        REST.setErrorHandler(new ClientErrorHandler());
    }

    private StationProcess() {
    }

    /** Starts the station once and returns its administrator token. */
    public static synchronized String start() throws Exception {
        // Later calls reuse the token; synchronized so concurrent tests start only one station.
        if (token != null) return token;
        Path target = Path.of("..", "001_spo", "target").toAbsolutePath().normalize();
        Path cp = target.resolve("classpath.txt");
        // Fails at once with the build command instead of launching a station that cannot load its
        // classes.
        if (!Files.exists(cp)) throw new IllegalStateException(cp + " missing: build 001_spo first (mvn -B package -DskipTests -pl 001_spo)");
        Path dir = Files.createDirectories(Path.of("target", "station"));
        // Uses the test JVM's own java binary. The classpath is the station's classes plus the
        // runtime jars listed by its build; it runs in target/station, with output in station.log.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", target.resolve("classes") + File.pathSeparator + Files.readString(cp).trim(),
                "ru.solnovex.spo.SpoApplication", "--server.port=" + PORT, "--db.name=" + System.getProperty("db.name", "spo_test"))
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("station.log").toFile()).start();
        // Polls every 500 ms up to 240 times, about two minutes, stopping once login returns a
        // token.
        for (int i = 0; i < 240 && token == null; i++) {
            Thread.sleep(500);
            // A station that has exited ends the wait at once, pointing at its log.
            if (!process.isAlive()) throw new IllegalStateException("Station stopped, see " + dir.resolve("station.log"));
            try {
                // Login fails until the station listens; those failures are ignored and the loop
                // tries again.
                token = "Bearer " + REST.postForObject(URL + "/spo-web/api/v1/auth", Map.of("login", "admin", "password", "admin"), Map.class).get("token");
            } catch (Exception notYet) {
                // still starting
            }
        }
        // At JVM exit, turns the station's ping off in its database, then stops the process even
        // if that call fails.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                settings(Map.of("dcEnabled", false));
            } catch (Exception ignore) {
                // the station's database keeps the ping on, nothing else
            } finally {
                process.destroy();
            }
        }));
        return token;
    }

    /** Points the station's ping (its settings) at the data centre on this machine, then runs its test ping. */
    public static String ping(int dcPort, String name) throws Exception {
        // Stores the ping target in the station's settings first, then asks it to ping.
        settings(Map.of("dcEnabled", true, "dcIp", "127.0.0.1", "dcPort", String.valueOf(dcPort), "dcInstanceName", name));
        // This body spells the address key "dcIP", not the settings key "dcIp".
        return (String) REST.exchange(URL + "/spo-web/api/v1/ping", HttpMethod.POST, TestApi.entity(Map.of("dcInstanceName", name,
                "dcIP", "127.0.0.1", "dcPort", String.valueOf(dcPort)), start()), Map.class).getBody().get("dataCenterConnectionStatus");
    }

    /** A closed route of the station called the way the data centre calls it. */
    public static ResponseEntity<String> closed(String route, Object body) {
        // Sent with no token, the way the data centre calls the station.
        return REST.postForEntity(URL + "/spo/closed/api/v1/" + route, body, String.class);
    }

    public static JdbcTemplate db() {
        // A new template on each call; DriverManagerDataSource opens a fresh connection for every
        // use.
        return new JdbcTemplate(new DriverManagerDataSource(DB, "postgres", "postgres"));
    }

    @SuppressWarnings("unchecked")
    private static void settings(Map<String, Object> changes) throws Exception {
        Map<String, Object> settings = REST.exchange(URL + "/spo-web/api/v1/settings", HttpMethod.GET, TestApi.entity(null, start()), Map.class).getBody();
        settings.putAll(changes);
        REST.exchange(URL + "/spo-web/api/v1/settings", HttpMethod.POST, TestApi.entity(settings, start()), String.class);
    }

    /**
     * Binds port 0 to get a free port from the system, then releases it for the station.
     */
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
