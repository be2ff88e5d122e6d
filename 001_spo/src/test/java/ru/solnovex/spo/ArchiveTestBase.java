/*
 * Base class for archive tests that points the storageRoot setting at a JUnit temporary folder
 * before each test. Every setting changed through settings() keeps its first value, and after the
 * test those values are written back and saved. Helpers insert cameras and users with SQL, and
 * write media files under the root with matching CamFile rows. Each helper queues delete
 * statements for its rows. Because the queue is added to at the front, deletes run in reverse
 * order of registration: camera() queues cameras and then events, so events are deleted before the
 * camera.
 */
package ru.solnovex.spo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.ReflectionTestUtils;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.crm.service.SettingsControlService;

/**
 * Storage root in a temp folder (put back after each test), media files and their rows as CamFileSaver makes them.
 */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ArchiveTestBase {

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected Config config;
    @Autowired
    protected SettingsControlService settingsControlService;
    @Autowired
    protected FileControlService fileControlService;

    /**
     * JUnit supplies a fresh temporary directory for each test method.
     */
    @TempDir
    protected Path root;

    /**
     * Original setting values keyed by field name; insertion order is kept.
     */
    private final Map<String, Object> savedSettings = new LinkedHashMap<>();
    /**
     * Delete statements run after each test, newest first.
     */
    private final List<String> cleanup = new ArrayList<>();

    @BeforeEach
    void useTempStorage() {
        // Goes through settings(), so the previous storage root is recorded and restored.
        settings("storageRoot", root.toString());
    }

    @AfterEach
    void restore() {
        // Settings are restored in memory and saved before the queued deletes run.
        savedSettings.forEach((field, value) -> ReflectionTestUtils.setField(config.getSettings(), field, value));
        settingsControlService.save(config.getSettings());
        // Runs the statements in list order, which is the reverse of the order they were
        // registered.
        cleanup.forEach(jdbc::update);
    }

    /** Changes a setting in memory and in the DB as Config.updateAllSettings does; put back after the test. */
    protected void settings(String field, Object value) {
        // putIfAbsent keeps the value from before the test: settings("x", a) followed by
        // settings("x", b) still restores the original x, not a.
        savedSettings.putIfAbsent(field, ReflectionTestUtils.getField(config.getSettings(), field));
        ReflectionTestUtils.setField(config.getSettings(), field, value);
        // The whole settings object is saved, not just the changed field.
        settingsControlService.save(config.getSettings());
    }

    protected void deleteAfter(String table, String column, Object id) {
        // Inserting at index 0 makes later registrations run first; file() registers files and
        // then points, so points rows go before their file row, and all of them go before the
        // camera registered earlier.
        cleanup.add(0, "delete from " + table + " where " + column + " = " + id);
    }

    protected HttpHeaders auth() {
        // Logs in as admin on every call, without caching the token.
        Map<?, ?> login = rest.postForObject("/spo-web/api/v1/auth", Map.of("login", "admin", "password", "admin"), Map.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth((String) login.get("token"));
        return headers;
    }

    protected <T> ResponseEntity<T> call(HttpMethod method, String url, Object body, HttpHeaders headers, Class<T> type) {
        return rest.exchange(url, method, new HttpEntity<>(body, headers), type);
    }

    protected long camera(String uid) {
        // Each camera is created with model '7412' and the current time as its registration time.
        Long id = jdbc.queryForObject("insert into cameras (uid, model, register_time) values (?, '7412', now()) returning id",
                Long.class, uid);
        deleteAfter("cameras", "id", id);
        // Registered after the camera, so this camera's events are deleted before the camera row.
        deleteAfter("events", "camera_id", id);
        return id;
    }

    protected long user(String code, String lastName, String department) {
        // Each user gets role_id 4 and fixed first name and patronymic; only code, last name and
        // department vary.
        Long id = jdbc.queryForObject("insert into users (code, first_name, last_name, patronymic, department, role_id,"
                + " created_time) values (?, 'Иван', ?, 'Сергеевич', ?, 4, now()) returning id", Long.class,
                code, lastName, department);
        deleteAfter("users", "id", id);
        // Events that point to the user as user_id or as operator_id are both removed before the
        // user row.
        deleteAfter("events", "user_id", id);
        deleteAfter("events", "operator_id", id);
        return id;
    }

    /** Puts the media into {root}/{camera}/Video/{name} and saves its row as CamFileSaver does. */
    protected CamFile file(long cameraId, long userId, String name, byte[] content, String created, short gpsTrackState)
            throws IOException {
        // For camera 5 and name "a.mp4", the file goes to root/5/Video/a.mp4 and the path stored
        // is "5/Video/a.mp4".
        Path relative = Path.of(String.valueOf(cameraId), "Video", name);
        // Parent folders must exist before Files.write can create the file.
        Files.createDirectories(root.resolve(relative).getParent());
        Files.write(root.resolve(relative), content);
        return file(cameraId, userId, relative, created, gpsTrackState);
    }

    protected CamFile file(long cameraId, long userId, Path relative, String created, short gpsTrackState)
            throws IOException {
        // created must be in the "yyyy-mm-dd hh:mm:ss" form, or Timestamp.valueOf throws
        // IllegalArgumentException.
        Timestamp ts = Timestamp.valueOf(created);
        // The size is read from disk, so the file must already exist under root. Creation and
        // modification times both take created, the store time is now, the duration is fixed at
        // 3000, and the timezone is the JVM default.
        CamFile file = fileControlService.save(new CamFile()
                .setCameraId(cameraId).setUserId(userId).setDuration(3000L)
                .setSize(Files.size(root.resolve(relative))).setPath(relative.toString())
                .setStoreTime(new Timestamp(System.currentTimeMillis())).setLastModifiedTime(ts).setCreationTime(ts)
                .setGpsTrackState(gpsTrackState).setDeleted(false).setImportance(false)
                .setTimezone(ZoneId.systemDefault().toString()).setRoot(root.toString()));
        // Points are registered after the file row, so they are deleted first.
        deleteAfter("files", "id", file.getId());
        deleteAfter("points", "file_id", file.getId());
        return file;
    }
}
