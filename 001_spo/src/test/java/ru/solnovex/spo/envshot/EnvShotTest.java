/*
 * Integration tests for environment shots (images taken for an event from an RTSP camera) and the
 * jobs around them. Each test saves events through EventControlService, drives a bean, task or
 * checker directly, then polls the database with stateOf or counts alert events with newEvents,
 * and reads results back over the HTTP API. The shared EnvShotTask state flag is set back to true
 * after every test, because the waiting-timeout test leaves it false. The RTSP test runs only
 * where ffmpeg and the Python GStreamer packages exist; otherwise an assumption skips it.
 */
package ru.solnovex.spo.envshot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

import ru.solnovex.spo.ArchiveTestBase;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.enums.EnvShotState;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.listener.EnvShotFileRenamer;
import org.springframework.context.ApplicationEventPublisher;
import ru.solnovex.spo.scheduled.EnvShotStateChecker;
import ru.solnovex.spo.scheduled.IpCameraStateChecker;
import ru.solnovex.spo.toolbox.CommandHelper;

class EnvShotTest extends ArchiveTestBase {

    @Autowired
    private EnvShotBean envShotBean;
    @Autowired
    private EnvShotTask envShotTask;
    @Autowired
    private EventControlService eventControlService;
    @Autowired
    private EnvShotStateChecker envShotStateChecker;
    @Autowired
    private IpCameraStateChecker ipCameraStateChecker;
    @Autowired
    private EnvShotHelper envShotHelper;
    @Autowired
    private ApplicationEventPublisher publisher;
    @Autowired
    private CommandHelper commandHelper;

    private Process rtspCamera;

    @AfterEach
    void stopCamera() {
        // Runs after each test: kills the camera process if one was started, and restores the
        // task's state flag so that a later test does not begin in a failed state.
        if (rtspCamera != null) {
            rtspCamera.destroy();
        }
        envShotTask.getStateOk().set(true);
    }

    private Event event(long ts, EnvShotState state) {
        // Saves a CAMERA_INSERT event on slot 0, flagged for a shot, with the given time and shot
        // state; null is used for an event whose shot has not been started.
        Event e = eventControlService.save(new Event().setCode(Events.CAMERA_INSERT.getCode()).setTs(new Timestamp(ts))
                .setSlotId(0L).setEnvShot(true).setEnvShotState(state));
        deleteAfter("events", "id", e.getId());
        return e;
    }

    /**
     * Rereads the event every 200 ms, up to 100 times (about 20 s), until its shot state equals
     * expected. It returns the last copy read either way, so the caller's assertion reports the
     * state actually reached.
     */
    private Event stateOf(Event e, EnvShotState expected) throws InterruptedException {
        Event current = eventControlService.findById(e.getId());
        for (int i = 0; i < 100 && current.getEnvShotState() != expected; i++) {
            Thread.sleep(200);
            current = eventControlService.findById(e.getId());
        }
        return current;
    }

    /**
     * Counts events of the given code with a timestamp at or after since; the tests use it to
     * check that a checker raised exactly one alert, or at least one.
     */
    private long newEvents(Events code, long since) {
        return jdbc.queryForObject("select count(*) from events where code = ? and ts >= ?", Long.class,
                code.getCode(), new Timestamp(since));
    }

    /** The IP camera's stand-in (stubs/rtsp_camera.py); null when its Debian packages or ffmpeg are absent. */
    private String startRtspCamera() throws Exception {
        Path stub = Path.of("..", "stubs", "rtsp_camera.py").toAbsolutePath().normalize();
        int port;
        // Binding port 0 makes the system pick a free port. The socket is closed at once so that
        // the Python script can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            // A missing ffmpeg binary throws IOException, and the method then returns null. An
            // ffmpeg that exits with a nonzero code aborts the test through the assumption.
            assumeTrue(new ProcessBuilder("ffmpeg", "-version").start().waitFor() == 0);
            rtspCamera = new ProcessBuilder("/usr/bin/python3", stub.toString(), String.valueOf(port))
                    .redirectErrorStream(true).start();
        } catch (IOException absent) {
            return null;
        }
        // Tries to connect every 100 ms, for up to 50 rounds (about 5 s), while the process is
        // alive. The first accepted connection means the server is listening, and the URL is
        // returned; a dead process or no answer gives null.
        for (int i = 0; i < 50 && rtspCamera.isAlive(); i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return "rtsp://127.0.0.1:" + port + "/cam";
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        return null;
    }

    @Test
    void shotFromTheRtspCameraIsStoredListedAndServed() throws Exception {
        String url = startRtspCamera();
        assumeTrue(url != null, "RTSP stand-in needs ffmpeg, python3-gi and gir1.2-gst-rtsp-server-1.0 (Debian)");
        // Turns shots on, points them at the local camera and asks for two images per shot, which
        // is why the listings below must hold two entries.
        settings("envControlEnabled", true);
        settings("envControlRtspUrl", url);
        settings("envControlMode", false);
        settings("envControlImageCount", 2);

        long now = System.currentTimeMillis();
        Event first = event(now, null);
        envShotBean.startEnvShot(first);
        first = stateOf(first, EnvShotState.SUCCESS);
        assertEquals(EnvShotState.SUCCESS, first.getEnvShotState());
        // an event within 3 s shares the shot
        Event second = event(now + 1000, null);
        envShotBean.startEnvShot(second);
        // COPY is the state of an event that reuses another event's shot. Its stored path must
        // equal the first event's path.
        assertEquals(first.getEnvShotPath(), stateOf(second, EnvShotState.COPY).getEnvShotPath());

        HttpHeaders auth = auth();
        List<Map<String, Object>> shots = (List<Map<String, Object>>) call(GET, "/spo-web/api/v1/envshot/" + second.getId(), null, auth, Map.class)
                .getBody().get("envShot");
        assertEquals(2, shots.size());
        assertEquals("image/jpeg", shots.get(0).get("type"));
        // Each listed path begins with a slash and is relative to the envshot folder under the
        // storage root, so the slash is dropped before resolving. The bytes served by the file
        // route must match the file on disk.
        Path shot = root.resolve("envshot").resolve(((String) shots.get(0).get("path")).substring(1));
        assertArrayEquals(Files.readAllBytes(shot), call(GET, "/spo-web/api/v1/envshot" + shots.get(0).get("path"), null, auth, byte[].class).getBody());
        // The closed API is called without auth headers. It finds the images by eventId and
        // returns each file's contents in Base64.
        List<Map<String, Object>> closed = (List<Map<String, Object>>) call(POST, "/spo/closed/api/v1/envshot",
                Map.of("path", "x", "eventId", first.getId()), null, Map.class).getBody().get("envShot");
        assertEquals(2, closed.size());
        assertTrue(Base64.getDecoder().decode((String) closed.get(0).get("file")).length > 0);

        // the IP camera check clears the alert once the camera answers
        envShotTask.getStateOk().set(false);
        // With the flag forced false, one check against the reachable camera must set it back to
        // true and write exactly one ERR_ENVSHOT_OK event since the test began.
        ipCameraStateChecker.checkEnvShotState();
        assertTrue(envShotBean.isStateOk());
        assertEquals(1, newEvents(Events.ERR_ENVSHOT_OK, now));
    }

    @Test
    void captureOutputLongerThanThePipeIsReadWithinTheTimeout() throws Exception {
        // seq 30000 writes about 169 KB to stderr: 9 lines of 2 bytes, 90 of 3, 900 of 4, 9000 of
        // 5 and 20001 of 6. That is more than a usual 64 KiB pipe buffer, so the helper must read
        // the output while the command runs, or the command blocks until the timeout. The
        // assertion also shows that stderr is part of the returned text.
        String out = commandHelper.execCommandTimeout("seq 30000 >&2", 10);
        // On failure only the first 40 characters are shown, since the whole output is large.
        assertTrue(out.endsWith("29999\n30000\n"), out.substring(0, Math.min(40, out.length())));
    }

    @Test
    void shotStillWaitingAfterTheTimeoutTurnsToErrorWithAnAlert() throws Exception {
        long now = System.currentTimeMillis();
        // One event is 300 000 ms (five minutes) old and one is new, both WAITING. After one check
        // the old one must be ERROR and the new one unchanged, so the checker's timeout lies
        // between zero and five minutes.
        Event waiting = event(now - 300_000, EnvShotState.WAITING);
        Event recent = event(now, EnvShotState.WAITING);
        envShotStateChecker.checkEnvShotState();
        assertEquals(EnvShotState.ERROR, stateOf(waiting, EnvShotState.ERROR).getEnvShotState());
        assertEquals(EnvShotState.WAITING, eventControlService.findById(recent.getId()).getEnvShotState());
        // A timed-out shot also clears the state flag and records at least one ERR_ENVSHOT_FAIL
        // event.
        assertFalse(envShotBean.isStateOk());
        assertTrue(newEvents(Events.ERR_ENVSHOT_FAIL, now) >= 1);
    }

    @Test
    void oldEventFoldersAreRenamedAndTheirPathsStored() throws Exception {
        // The time 2099-05-06 07:08:09.010 must become the folder name 20990506_070809_010: date,
        // time and milliseconds joined by underscores.
        Event old = event(Timestamp.valueOf("2099-05-06 07:08:09.010").getTime(), null);
        // Old-style shots sit in a folder named by event id.
        Files.createDirectories(root.resolve("envshot/" + old.getId()));
        Files.write(root.resolve("envshot/" + old.getId() + "/shot1.jpg"), new byte[]{1, 2, 3});

        // as at a start: a renamer made now reads the current settings (a restore in another test reloads them)
        new EnvShotFileRenamer(config, envShotHelper, eventControlService, publisher).renameOldEnvShotFiles();

        // The renamer moves the id folder to the time-based name and keeps its files. It stores
        // that name and SUCCESS on the event.
        assertTrue(Files.exists(root.resolve("envshot/20990506_070809_010/shot1.jpg")));
        Event renamed = eventControlService.findById(old.getId());
        assertEquals(List.of("20990506_070809_010", EnvShotState.SUCCESS), List.of(renamed.getEnvShotPath(), renamed.getEnvShotState()));
        HttpHeaders auth = auth();
        assertEquals("/20990506_070809_010/shot1.jpg", ((List<Map<String, Object>>) call(GET, "/spo-web/api/v1/envshot/" + old.getId(),
                null, auth, Map.class).getBody().get("envShot")).get(0).get("path"));
        // An event id that does not exist gives 404.
        assertEquals(HttpStatus.NOT_FOUND, call(GET, "/spo-web/api/v1/envshot/-1", null, auth, String.class).getStatusCode());
    }
}
