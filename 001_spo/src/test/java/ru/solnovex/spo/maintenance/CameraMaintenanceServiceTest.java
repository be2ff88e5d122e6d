/*
 * Simulates a USB camera through the helpers of the base class: it sets up a slot box, inserts the
 * camera directory, waits, and ejects. The camera first registers in storage mode and is ejected.
 * It is then flagged for service mode in the database and inserted again with a photo under
 * card/DCIM. The test waits for the flag to be cleared, then checks that the photo is gone while
 * card/id.txt at the card root remains.
 */
package ru.solnovex.spo.maintenance;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.StandIns;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Maintenance has no licence check: it works on a camera in service mode, in storage mode. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CameraMaintenanceServiceTest extends StandIns {

    private boolean inStorage() {
        // The isEmpty check comes first so that the iterator is never asked for an element of an
        // empty map.
        return !cameras.getUsbCameras().isEmpty() && cameras.getUsbCameras().values().iterator().next().isStorageMode();
    }

    @Test
    void cameraInServiceModeGetsItsRecordingsCheckedAndRemoved() throws Exception {
        settings("{\"cameraAutoRegister\":true,\"cameraAllowStorage\":true}");
        box(4, 8, "1-9");
        Path camera = insert("1-9");
        await("camera in storage mode", this::inStorage);
        // The id is read while the camera is still listed, since the map empties on ejection.
        long id = cameras.getUsbCameras().values().iterator().next().getCamera().getId();
        eject("1-9");
        await("camera out", () -> cameras.getUsbCameras().isEmpty());

        // Set while the camera is out, so the next insertion finds the camera in service mode.
        jdbc.update("UPDATE cameras SET service_mode = true WHERE id = ?", id);
        Files.createDirectories(camera.resolve("card/DCIM"));
        Files.writeString(camera.resolve("card/DCIM/PIC0001.JPG"), "x");
        // Inserting the same directory again brings back the same camera with the new photo.
        insert("1-9", camera);
        // Maintenance is over once service_mode is false again for this camera.
        await("maintenance done", () -> count("SELECT COUNT(*) FROM cameras WHERE id = ? AND NOT service_mode", id) == 1);
        assertTrue(Files.notExists(camera.resolve("card/DCIM/PIC0001.JPG")));
        assertTrue(Files.exists(camera.resolve("card/id.txt")), "the recordings folder, not the card root");
    }
}
