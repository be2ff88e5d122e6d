/*
 * Tests the USB camera watcher with camera directories under STUB. A camera inserted into an
 * enabled slot with auto-registration on is registered, given its id and settings, and put in
 * storage mode. Slot state is polled through /slots, and events are counted per camera id. The
 * first test follows one camera through a refused download, a failed format, an unauthorized eject
 * and its removal, a disabled slot, and re-enabling. The second checks that a camera whose
 * password is unknown stays unregistered.
 */
package ru.solnovex.spo.usb;

import java.nio.file.Files;
import java.nio.file.Path;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.StandIns;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UsbCameraWatcherTest extends StandIns {

    /**
     * Counts events of one code for one camera, over all time.
     */
    private static final String EVENTS = "SELECT COUNT(*) FROM events WHERE code = ? AND camera_id = ?";

    /**
     * Returns the slot numbered 5 from the slot list, or null if there is none.
     */
    private JsonNode slot5() throws Exception {
        for (JsonNode s : call("GET", "/slots", null).body().get("slots")) {
            if (s.get("number").asLong() == 5) {
                return s;
            }
        }
        return null;
    }

    /**
     * Any failure, including a missing slot 5, counts as not in that state, so await keeps
     * polling.
     */
    private boolean slot5Is(String state) {
        try {
            return state.equals(slot5().get("slotState").asText());
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void insertedCameraIsRegisteredSetUpAndSwitchedToStorageAndItsEjectIsAnAlert() throws Exception {
        settings("{\"cameraAutoRegister\":true,\"cameraAllowStorage\":true}");
        box(2, 5, "1-5");
        // insert returns the directory of the new camera, whose files hold what the watcher wrote.
        Path camera = insert("1-5");
        await("camera in storage mode", () -> slot5Is("STORAGE"));

        JsonNode cam = slot5().get("camera");
        long id = cam.get("id").asLong();
        String uid = cam.get("uid").asText();
        assertEquals(uid, Files.readString(camera.resolve("id")), "the camera got the registered id");
        assertTrue(Files.readString(camera.resolve("card/id.txt")).contains(uid));
        assertEquals("03600000", Files.readString(camera.resolve("settings")), "segment 5 min, photo index 0");
        // The camera is counted as not ready while its recordings are not downloaded.
        assertEquals(1, call("GET", "/cameras/state", null).body().get("notReadyCameras").asInt(), "in, not downloaded");

        // no licence: the downloader leaves the recordings on the card
        Files.createDirectories(camera.resolve("card/DCIM"));
        Files.writeString(camera.resolve("card/DCIM/REC0001.MP4"), "x");
        // Gives the downloader time to act before checking that the recording is still on the card
        // and no file row exists.
        Thread.sleep(1500);
        assertTrue(Files.exists(camera.resolve("card/DCIM/REC0001.MP4")));
        assertEquals(0, count("SELECT COUNT(*) FROM files WHERE camera_id = ?", id));

        // this machine cannot format the card: the code's error event
        JsonNode format = call("POST", "/cameras/format/" + id, null).body();
        assertEquals(ErrorCodes.CAMERA_STORAGE_FORMAT_FAILED.getCode(), format.get("code").asInt());
        assertEquals(1, count(EVENTS, Events.ERR_FORMAT_FAIL.getCode(), id));

        eject("1-5");
        await("unauthorised eject", () -> slot5Is("UNAUTHORIZED_EJECT"));
        assertEquals(1, count(EVENTS, Events.CAMERA_UNAUTH_EJECT.getCode(), id));
        assertTrue(call("GET", "/alert", null).body().get("alert").asBoolean());

        assertEquals(200, call("DELETE", "/ejects/5", null).status());
        // A second delete of the same slot's eject also answers 200 and adds no event, as the
        // count of one below shows.
        assertEquals(200, call("DELETE", "/ejects/5", null).status(), "no eject left in the slot");
        assertEquals(false, call("GET", "/alert", null).body().get("alert").asBoolean());
        assertEquals(1, count(EVENTS, Events.DELETE_UNAUTHORIZED_EJECT.getCode(), id));

        // a disabled slot ignores the camera; enabled again, the camera is known by its id, not registered anew
        assertEquals(200, call("DELETE", "/slots/5", null).status());
        assertTrue(slot5Is("DISABLED"));
        // Inserts the same directory, so the camera keeps its id file.
        insert("1-5", camera);
        // In the disabled slot the camera is ignored and is still counted among ejected cameras.
        Thread.sleep(1500);
        assertEquals(1, call("GET", "/cameras/state", null).body().get("ejectedCameras").asInt());
        assertEquals(200, call("POST", "/slots/5", null).status());
        await("known camera back in storage mode", () -> slot5Is("STORAGE"));
        assertEquals(id, slot5().get("camera").get("id").asLong());
        // One row for the uid shows the camera was recognised, not registered again.
        assertEquals(1, count("SELECT COUNT(*) FROM cameras WHERE uid = ?", uid));
    }

    @Test
    void cameraWithUnknownPasswordIsNotRegistered() throws Exception {
        settings("{\"cameraAutoRegister\":true,\"cameraAllowStorage\":true}");
        box(2, 5, "1-5");
        Path camera = STUB.resolve("cameras/locked");
        Files.createDirectories(camera);
        Files.writeString(camera.resolve("password"), "12345678");
        // With no id file, the camera is new to the system and would have to be registered.
        Files.deleteIfExists(camera.resolve("id"));
        int before = count("SELECT COUNT(*) FROM cameras");
        insert("1-5", camera);
        Thread.sleep(2000);
        assertEquals(before, count("SELECT COUNT(*) FROM cameras"));
        assertTrue(Files.notExists(camera.resolve("id")), "no id was set");
    }
}
