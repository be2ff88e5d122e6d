/*
 * Tests calibration over the HTTP API. A calibration started for a list of box types expects one
 * camera per listed type, and each camera inserted afterwards becomes the next slot. The test
 * checks that a second start is refused while one runs. It checks that the inserted paths are
 * stored as slots in insertion order, tied to boxes 0 and 1, and that starting anew clears that
 * geometry. It ends by aborting and checking that a second abort fails with its error code.
 */
package ru.solnovex.spo.services;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.StandIns;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CalibrationServiceTest extends StandIns {

    /**
     * Polls the calibration state and compares one field as an integer. Jackson's asInt reads a
     * boolean field as 1 for true and 0 for false. Any failure counts as "not yet", so await keeps
     * polling.
     */
    private boolean calibration(String field, int value) {
        try {
            return call("GET", "/calibration", null).body().get(field).asInt() == value;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void camerasInsertedOneByOneBecomeTheSlotsOfTheBoxes() throws Exception {
        // Takes the id of the first listed box type. The same type is sent twice, so two boxes,
        // and so two cameras, are expected.
        long type = call("GET", "/boxes/types", null).body().get("boxTypes").get(0).get("id").asLong();
        assertEquals(200, call("POST", "/calibration", "{\"boxTypes\":[" + type + "," + type + "]}").status());
        JsonNode state = call("GET", "/calibration", null).body();
        assertTrue(state.get("inProgress").asBoolean());
        assertEquals(2, state.get("totalCameraCount").asInt());
        // While the first calibration runs, a second start answers with the in-progress error code
        // in its body.
        assertEquals(ErrorCodes.CALIBRATION_IN_PROGRESS.getCode(), call("POST", "/calibration", "{\"boxTypes\":[" + type + "]}").body().get("code").asInt());

        insert("1-7");
        await("first slot", () -> calibration("nextNumber", 1));
        insert("1-8");
        // Waits for inProgress to read 0, that is false, after the second of the two expected
        // cameras.
        await("calibration finished", () -> calibration("inProgress", 0));
        assertEquals(List.of("1-7", "1-8"), jdbc.queryForList("SELECT path FROM camera_slots ORDER BY slot_id", String.class));
        // The first inserted path belongs to box 0 and the second to box 1.
        assertEquals(List.of(0L, 1L), jdbc.queryForList("SELECT box_id FROM camera_slots ORDER BY slot_id", Long.class));
        assertEquals(2, call("GET", "/boxes", null).body().get("boxes").size());
        assertEquals(2, call("GET", "/slots", null).body().get("slots").size());

        assertEquals(200, call("POST", "/calibration", "{\"boxTypes\":[" + type + "]}").status());
        // Starting a calibration for one box empties camera_slots before any camera is inserted.
        assertEquals(0, count("SELECT COUNT(*) FROM camera_slots"), "a new calibration clears the geometry");
        assertEquals(200, call("PATCH", "/calibration/abort", null).status());
        assertFalse(call("GET", "/calibration", null).body().get("inProgress").asBoolean());
        assertEquals(ErrorCodes.ABORT_CALIBRATION_FAILED.getCode(), call("PATCH", "/calibration/abort", null).body().get("code").asInt());
    }
}
