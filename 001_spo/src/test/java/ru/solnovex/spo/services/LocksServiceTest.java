/*
 * Tests boxes, locks, and the taking and return of cameras against a lock board run as a Python
 * process (python3 ../stubs/lockboard.py). Before each test the script is started with the link
 * path and control file in its environment, the highest event id is remembered, and locks are
 * enabled on that link. After each test the process is stopped and awaited. Tests drive the board
 * by appending commands such as "close 3" or "offline" to the control file, and read lock state
 * and events back through the API and the events table.
 */
package ru.solnovex.spo.services;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.StandIns;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Boxes, locks and taking cameras against the lock board stand-in (stubs/lockboard.py). */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LocksServiceTest extends StandIns {

    /**
     * Serial link path handed to the script as LOCK_LINK and then set as the locksPort setting.
     */
    private static final Path LINK = STUB.resolve("ttyACM-test");
    /**
     * Control file the script creates. Its appearance is the sign the script is up, and commands
     * are appended to it.
     */
    private static final Path CTL = STUB.resolve("lockboard.ctl");
    private Process board;
    /**
     * Highest event id before locks are enabled; events() counts only rows after it.
     */
    private long since;

    @BeforeEach
    void startBoard() throws Exception {
        Files.createDirectories(STUB);
        ProcessBuilder pb = new ProcessBuilder("python3", "../stubs/lockboard.py").inheritIO();
        pb.environment().put("LOCK_LINK", LINK.toString());
        pb.environment().put("LOCK_CTL", CTL.toString());
        board = pb.start();
        await("board up", () -> Files.exists(CTL));
        // Waits until the API reports no connected board, so a board process from the previous
        // test cannot make the next wait pass early.
        await("no board of an earlier test", () -> !lock(-1, "connected"));
        // Taken before the settings change, so the LOCK_CONTROLLER_ONLINE event of this connection
        // is counted, exactly once as the first test asserts.
        since = count("SELECT COALESCE(MAX(id), 0) FROM events");
        settings("{\"locksEnabled\":true,\"locksPort\":\"" + LINK + "\"}");
        await("board online", () -> lock(-1, "connected"));
    }

    @AfterEach
    void stopBoard() throws Exception {
        // Waiting for the process to end keeps it from still serving the link when the next test
        // starts its own.
        board.destroy();
        board.waitFor();
    }

    /**
     * A negative num reads a field of the whole locks response, such as "connected". Otherwise it
     * reads the field of lock num in the "locks" array. Failures give false so await retries.
     */
    private boolean lock(int num, String field) {
        try {
            JsonNode locks = call("GET", "/boxes/locks", null).body();
            return (num < 0 ? locks : locks.get("locks").get(num)).get(field).asBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    private void board(String command) throws Exception {
        // APPEND without CREATE needs the control file to exist, which startBoard has already
        // awaited.
        Files.writeString(CTL, command + "\n", StandardOpenOption.APPEND);
    }

    /**
     * With a null comment, counts every event of the code after since; otherwise only those with
     * that exact comment.
     */
    private int events(Events event, String comment) {
        return null == comment ? count("SELECT COUNT(*) FROM events WHERE id > ? AND code = ?", since, event.getCode())
                : count("SELECT COUNT(*) FROM events WHERE id > ? AND code = ? AND comment = ?", since, event.getCode(), comment);
    }

    @Test
    void boxesOpenOnTheBoardAndItsNotificationsGiveEvents() throws Exception {
        box(3, 6, "1-6");
        assertEquals(1, events(Events.LOCK_CONTROLLER_ONLINE, null));
        JsonNode boxes = call("GET", "/boxes", null).body().get("boxes");
        assertEquals(3, boxes.get(0).get("number").asInt());
        assertTrue(boxes.get(0).get("closed").asBoolean());
        assertTrue(call("GET", "/boxes/types", null).body().get("boxTypes").size() > 0);

        // Opening box 3 leaves lock 3 open at once. The board reports it, and the events for box 3
        // carry the comment "4".
        assertEquals(200, call("POST", "/boxes/3", null).status());
        assertEquals(false, lock(3, "closed"));
        await("box opened event", () -> events(Events.BOX_OPENED, "4") == 1);
        board("close 3");
        await("box closed event", () -> events(Events.BOX_CLOSED, "4") == 1);
        // Box 9 is not among the boxes set up here.
        assertEquals(ErrorCodes.BOX_NOT_FOUND.getCode(), call("POST", "/boxes/9", null).body().get("code").asInt());

        // Box -1 opens all locks; the loop checks all six, indices 0 to 5.
        assertEquals(200, call("POST", "/boxes/-1", null).status());
        for (int i = 0; i < 6; i++) {
            assertEquals(false, lock(i, "closed"));
        }
        board("offline");
        await("controller offline", () -> !lock(-1, "connected"));
        assertEquals(1, events(Events.LOCK_CONTROLLER_OFFLINE, null));
        // With the board offline, opening a box gives the connection error code.
        assertEquals(ErrorCodes.LOCK_CONTROLLER_CONNECTION_ERROR.getCode(), call("POST", "/boxes/3", null).body().get("code").asInt());
    }

    @Test
    void takingACameraOpensTheLockOfItsBox() throws Exception {
        settings("{\"cameraAutoRegister\":true,\"cameraAllowStorage\":true}");
        box(3, 6, "1-6");
        insert("1-6");
        await("camera in storage mode", () -> !cameras.getUsbCameras().isEmpty()
                && cameras.getUsbCameras().values().iterator().next().isStorageMode());
        long id = cameras.getUsbCameras().values().iterator().next().getCamera().getId();

        // Registering with code "1" is refused for lack of a licence, whether forced or not.
        for (String forced : new String[]{"false", "true"}) {
            JsonNode refused = call("POST", "/cameras", "{\"code\":\"1\",\"forced\":" + forced + "}").body();
            assertEquals(ErrorCodes.NO_LICENSE.getCode(), refused.get("code").asInt(), "licence check, forced " + forced);
        }
        // The camera in storage is not listed among free cameras.
        assertEquals(0, call("GET", "/cameras/free", null).body().get("freeCameras").size());

        // Taking the camera answers with its box number, 3, and opens that box's lock.
        JsonNode taken = call("POST", "/cameras/transport/" + id, null).body();
        assertEquals(3, taken.get("boxNumber").asInt());
        assertEquals(false, lock(3, "closed"));
        eject("1-6");
        await("camera eject event", () -> count("SELECT COUNT(*) FROM events WHERE code = ? AND camera_id = ? AND id > ?",
                Events.CAMERA_EJECT.getCode(), id, since) == 1);
        // The eject followed a take, so it is not recorded as unauthorized.
        assertEquals(0, count("SELECT COUNT(*) FROM unauthorized_ejects"));
        board("close 3");
        await("box closed", () -> lock(3, "closed"));

        // Returning reopens box 3 and reports one free slot there.
        JsonNode back = call("POST", "/cameras/return", null).body();
        assertEquals(3, back.get("boxId").asInt());
        assertEquals(1, back.get("freeSlots").asInt());
        assertEquals(false, lock(3, "closed"));
        assertEquals(200, call("POST", "/cameras/abort", null).status());
    }
}
