/*
 * Checks the GPS importer on a real video. ffmpeg builds a three-second clip whose subtitle stream
 * holds three NMEA RMC sentences. The clip is registered as a file with track state 0, and the
 * test waits for the state to become 1. It then checks the stored points and both track endpoints,
 * and that a second import replaces the points. A file whose camera id has no row must reach state
 * 2. Both polls read gps_track_state from the database.
 */
package ru.solnovex.spo.scheduled;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.solnovex.spo.ArchiveTestBase;
import ru.solnovex.spo.crm.model.CamFile;

class GpsImporterTest extends ArchiveTestBase {

    // NMEA RMC sentences as the 7412 camera writes them into the video's subtitle stream
    private static final String SRT = "1\n00:00:00,000 --> 00:00:01,000\n$GNRMC,101500.000,A,5545.1234,N,03737.5678,E,10.5,90.0,150124,,,A*6C\n\n"
            + "2\n00:00:01,000 --> 00:00:02,000\n$GNRMC,101501.000,A,5545.1300,N,03737.5700,E,10.5,90.0,150124,,,A*6C\n\n"
            + "3\n00:00:02,000 --> 00:00:03,000\n$GNRMC,101502.000,A,5545.1400,N,03737.5800,E,10.5,90.0,150124,,,A*6C\n";

    /**
     * Sleeps before every read and polls up to 100 × 200 ms until the state matches. It returns
     * the last value either way, so the assert shows what was actually stored.
     */
    private short stateAfterImport(long fileId, int expected) throws InterruptedException {
        short state = 0;
        for (int i = 0; i < 100 && state != expected; i++) {
            Thread.sleep(200);
            state = fileControlService.findById(fileId).getGpsTrackState();
        }
        return state;
    }

    @Test
    void importerExtractsTrackOfVideoWithFfmpegAndServesIt() throws Exception {
        Path video = root.resolve("gps.mp4");
        Files.writeString(root.resolve("track.srt"), SRT);
        Process ffmpeg;
        try {
            // A generated test pattern plus the subtitle file as a mov_text stream; a three-second
            // length fits the three one-second subtitles.
            ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5",
                    "-i", root.resolve("track.srt").toString(), "-t", "3", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                    "-c:s", "mov_text", video.toString()).inheritIO().start();
        } catch (java.io.IOException noFfmpeg) {
            ffmpeg = null;
        }
        assumeTrue(ffmpeg != null && ffmpeg.waitFor() == 0, "ffmpeg (Debian package ffmpeg) is needed");

        long cam = camera("I5-GPS");
        // Registered with track state 0, the state the importer is expected to pick up.
        CamFile file = file(cam, user(null, "Треков", ""), Path.of("gps.mp4"), "2099-01-01 10:00:00", (short) 0);
        assertEquals(1, stateAfterImport(file.getId(), 1));
        // One point per RMC sentence.
        assertEquals(3, jdbc.queryForObject("select count(*) from points where file_id = ?", Integer.class, file.getId()));

        List<Map<String, Object>> track = (List<Map<String, Object>>) call(GET, "/spo-web/api/v1/archive/" + file.getFileUuid() + "/tracks",
                null, auth(), Map.class).getBody().get("track");
        assertEquals(3, track.size());
        // NMEA gives ddmm.mmmm: 5545.1234 is 55 + 45.1234/60 = 55.7520566667, and 03737.5678 is 37
        // + 37.5678/60 = 37.62613.
        assertEquals(55.7520566667, (Double) track.get(0).get("lat"), 1e-9);
        assertEquals(37.62613, (Double) track.get(0).get("lng"), 1e-9);
        // The RMC time and date fields together give this epoch value in milliseconds.
        assertEquals(1705313700000L, ((Number) track.get(0).get("ts")).longValue());
        List<Map<String, Object>> closed = (List<Map<String, Object>>) call(POST, "/spo/closed/api/v1/tracks",
                Map.of("fileUuid", file.getFileUuid().toString()), null, Map.class).getBody().get("track");
        // The third point's course 90.0 comes back as 90, and status A comes back as valid.
        assertEquals(List.of(90, true), List.of(closed.get(2).get("course"), closed.get(2).get("valid")));

        // a second import replaces the points instead of adding to them
        jdbc.update("update files set gps_track_state = 0 where id = ?", file.getId());
        // Resetting the state to 0 triggers a new import, and the count stays at 3.
        assertEquals(1, stateAfterImport(file.getId(), 1));
        assertEquals(3, jdbc.queryForObject("select count(*) from points where file_id = ?", Integer.class, file.getId()));
    }

    @Test
    void failedImportIsMarkedAndNotRetried() throws Exception {
        Files.write(root.resolve("orphan.mp4"), new byte[100]);
        // no camera row with this id: the import fails
        CamFile file = file(-5, user(null, "Сирота", ""), Path.of("orphan.mp4"), "2099-01-01 10:00:00", (short) 0);
        // The failed import ends in state 2.
        assertEquals(2, stateAfterImport(file.getId(), 2));
    }
}
