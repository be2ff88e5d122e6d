/*
 * Tests the archive routes of the web API and the closed routes used by the data centre, over
 * camera files made by the base class helpers with dates in 2099. Search results are reduced to
 * sets of uuids, so each filter can be checked by set equality. The same rows are then read
 * through the closed routes, which these calls send without auth headers. Further tests set file
 * importance through both route families, and serve a 1.5 MB file in ranges of at most one MiB.
 * They also serve photos and whole files, and check the status codes for a file gone from disk, an
 * unknown uuid, and an export without a drive.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import ru.solnovex.spo.ArchiveTestBase;
import ru.solnovex.spo.crm.model.CamFile;

class ArchiveFileControllerTest extends ArchiveTestBase {

    private static final String ARCHIVE = "/spo-web/api/v1/archive";
    private static final String CLOSED = "/spo/closed/api/v1/";

    /**
     * Seeding Random with the size makes the content repeatable: equal sizes give equal bytes.
     */
    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /**
     * Asserts 200 and collects the "uuid" of every entry of "metadata"; order and duplicates are
     * lost.
     */
    private Set<String> found(ResponseEntity<Map> response) {
        assertEquals(HttpStatus.OK, response.getStatusCode());
        return ((List<Map<String, Object>>) response.getBody().get("metadata")).stream()
                .map(m -> (String) m.get("uuid")).collect(Collectors.toSet());
    }

    private Set<String> search(HttpHeaders auth, Map<String, Object> filter) {
        return found(call(POST, ARCHIVE, filter, auth, Map.class));
    }

    private static Set<String> uuids(CamFile... files) {
        return java.util.Arrays.stream(files).map(f -> f.getFileUuid().toString()).collect(Collectors.toSet());
    }

    @Test
    void archiveSearchAppliesEachFilterAndWorksWithNone() throws Exception {
        HttpHeaders auth = auth();
        // A code unique per run, so filtering by it finds only this test's files.
        String code = "i5-" + System.nanoTime();
        long cam = camera("I5-A"), other = camera("I5-B");
        long user = user(code, "Архивов", "Отдел-Архив-" + code), otherUser = user(null, "Прочий", "Другой");
        CamFile video = file(cam, user, "v.mp4", bytes(100), "2099-03-10 10:00:00", (short) 3);
        CamFile photo = file(cam, user, "p.jpg", bytes(100), "2099-03-05 10:00:00", (short) 3);
        // The dates fix the date filters: photo on the 5th, foreign on the 7th, video on the 10th
        // of March.
        CamFile foreign = file(other, otherUser, "o.mp4", bytes(100), "2099-03-07 10:00:00", (short) 3);
        // One GPS point, only for the video, for the area filter below.
        jdbc.update("insert into points (file_id, ts, lat, lon, speed, course, valid) values (?, now(), -33.8571, 151.2151, 1, 0, true)",
                video.getId());
        // Boundary between photo and video for from and to. With cameraId set, foreign is excluded
        // anyway.
        long march7 = java.sql.Timestamp.valueOf("2099-03-07 00:00:00").getTime();

        // Without filters, other tests' files may also appear, so only inclusion is checked; limit
        // 1000 keeps all three in reach.
        assertTrue(search(auth, Map.of("limit", 1000)).containsAll(uuids(video, photo, foreign)), "no filters");
        assertEquals(uuids(video, photo), search(auth, Map.of("cameraId", cam)));
        assertEquals(uuids(video, photo), search(auth, Map.of("code", code)));
        // Department and username are given in lower case yet match the stored names.
        assertEquals(uuids(video, photo), search(auth, Map.of("department", "отдел-архив-" + code)));
        assertTrue(search(auth, Map.of("username", "архивов иван")).containsAll(uuids(video, photo)));
        assertEquals(uuids(video), search(auth, Map.of("cameraId", cam, "from", march7)));
        assertEquals(uuids(photo), search(auth, Map.of("cameraId", cam, "to", march7)));
        // The point is 0.0001 off in each coordinate and is found. At -33.9 the latitude is 0.0429
        // off and nothing is found.
        assertEquals(uuids(video), search(auth, Map.of("lat", -33.8572, "lng", 151.2150)), "GPS area");
        assertEquals(Set.of(), search(auth, Map.of("lat", -33.9, "lng", 151.2150)), "outside the GPS area");
        // Limit 1 keeps the video, the later of the camera's two files.
        assertEquals(uuids(video), search(auth, Map.of("cameraId", cam, "limit", 1)));
        fileControlService.deleteFile(photo);
        // After the photo is deleted, the deleted flag splits the camera's files in two.
        assertEquals(uuids(photo), search(auth, Map.of("cameraId", cam, "deleted", true)));
        assertEquals(uuids(video), search(auth, Map.of("cameraId", cam, "deleted", false)));

        // the data centre's routes over the same query and rows
        assertEquals(uuids(video), found(call(POST, CLOSED + "metadata/filtered", Map.of("path", "x", "code", code, "deleted", false), null, Map.class)));
        // Looks up the stored relative path of a file by its uuid.
        assertEquals(video.getPath(), call(POST, CLOSED + "metadata/uuid", Map.of("fileUuid", video.getFileUuid().toString()), null, Map.class).getBody().get("path"));
        // One minute either side of now.
        Map<String, Object> period = Map.of("from", System.currentTimeMillis() - 60_000, "to", System.currentTimeMillis() + 60_000);
        Map<?, ?> metadata = call(POST, CLOSED + "metadata", period, null, Map.class).getBody();
        assertTrue(found(ResponseEntity.ok(metadata)).containsAll(uuids(video, foreign)));
        // The tracks map is keyed by file uuid; the video's track holds its single point.
        assertEquals(1, ((List<?>) ((Map<?, ?>) ((Map<?, ?>) metadata.get("tracks")).get(video.getFileUuid().toString())).get("track")).size());
        List<Map<String, Object>> deleted = (List<Map<String, Object>>) call(POST, CLOSED + "metadata/deleted", period, null, Map.class).getBody().get("deletedFiles");
        assertTrue(deleted.stream().anyMatch(d -> photo.getFileUuid().toString().equals(d.get("uuid"))));
    }

    @Test
    void importanceIsSetFromTheStationAndTheDataCentre() throws Exception {
        long cam = camera("I5-I"), user = user(null, "Важный", "");
        CamFile first = file(cam, user, "1.mp4", bytes(10), "2099-01-01 10:00:00", (short) 3);
        CamFile second = file(cam, user, "2.mp4", bytes(10), "2099-01-01 11:00:00", (short) 3);
        Map<String, Object> firstImportant = Map.of("files", List.of(Map.of("uuid", first.getFileUuid().toString(), "importance", true)));
        assertEquals(HttpStatus.OK, call(POST, ARCHIVE + "/importance", firstImportant, auth(), String.class).getStatusCode());
        // The data centre form wraps the same request under "request", next to a "path".
        Map<String, Object> remote = Map.of("path", "x", "request", Map.of("files", List.of(Map.of("uuid", second.getFileUuid().toString(), "importance", true))));
        assertEquals(HttpStatus.OK, call(POST, CLOSED + "metadata/importance", remote, null, String.class).getStatusCode());
        assertTrue(fileControlService.findById(first.getId()).getImportance());
        assertTrue(fileControlService.findById(second.getId()).getImportance());

        // A uuid that no file has makes the station route answer 500.
        Map<String, Object> unknown = Map.of("files", List.of(Map.of("uuid", "00000000-0000-0000-0000-000000000000", "importance", true)));
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, call(POST, ARCHIVE + "/importance", unknown, auth(), String.class).getStatusCode());
    }

    @Test
    void filesAreServedInMebibytePartsWithMatchingContentRange() throws Exception {
        HttpHeaders auth = auth();
        // The token alone, passed as a query parameter to routes read without the header.
        String token = auth.getFirst(HttpHeaders.AUTHORIZATION).substring("Bearer ".length());
        long cam = camera("I5-F"), user = user(null, "Файлов", "");
        // 1,500,000 bytes is more than one part of 1,048,576 bytes, so the file takes two parts.
        byte[] data = bytes(1_500_000), photoData = bytes(5000);
        CamFile video = file(cam, user, "big.mp4", data, "2099-01-01 10:00:00", (short) 3);
        CamFile photo = file(cam, user, "p.jpg", photoData, "2099-01-01 10:00:00", (short) 3);
        String url = "/spo-web/api/v1/files/" + video.getFileUuid() + "?token=" + token;

        HttpHeaders range = new HttpHeaders();
        range.set(HttpHeaders.RANGE, "bytes=0-");
        ResponseEntity<byte[]> part = call(GET, url, null, range, byte[].class);
        assertEquals(HttpStatus.PARTIAL_CONTENT, part.getStatusCode());
        // An open range from 0 is cut to one MiB: bytes 0 to 1048575.
        assertEquals("bytes 0-1048575/1500000", part.getHeaders().getFirst(HttpHeaders.CONTENT_RANGE));
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 0, 1048576), part.getBody());
        range.set(HttpHeaders.RANGE, "bytes=1048576-");
        part = call(GET, url, null, range, byte[].class);
        // The second part holds the remaining 451,424 bytes, 1048576 to 1499999.
        assertEquals("bytes 1048576-1499999/1500000", part.getHeaders().getFirst(HttpHeaders.CONTENT_RANGE));
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 1048576, 1500000), part.getBody());

        ResponseEntity<byte[]> photoPart = call(GET, "/spo-web/api/v1/files/photo/" + photo.getFileUuid() + "?token=" + token, null, null, byte[].class);
        assertEquals("image/jpeg", photoPart.getHeaders().getContentType().toString());
        assertArrayEquals(photoData, photoPart.getBody());
        assertArrayEquals(data, call(GET, "/spo-web/api/v1/files/full/" + video.getFileUuid(), null, auth, byte[].class).getBody());

        HttpHeaders closedRange = new HttpHeaders();
        // The closed route takes a lower-case range header. An end past the file is cut at the
        // last byte, 1499999.
        closedRange.set("range", "bytes=1048576-2097152");
        ResponseEntity<byte[]> closedPart = call(POST, CLOSED + "file", Map.of("fileUuid", video.getFileUuid().toString()), closedRange, byte[].class);
        assertEquals(HttpStatus.PARTIAL_CONTENT, closedPart.getStatusCode());
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 1048576, 1500000), closedPart.getBody());
        closedRange.set("range", "bytes=0-99");
        closedPart = call(POST, CLOSED + "file", Map.of("fileUuid", video.getFileUuid().toString()), closedRange, byte[].class);
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 0, 100), closedPart.getBody());
        Map<?, ?> closedPhoto = call(POST, CLOSED + "file/photo", Map.of("uuid", photo.getFileUuid().toString()), null, Map.class).getBody();
        // The closed photo route answers with the photo in Base64 inside JSON.
        assertArrayEquals(photoData, Base64.getDecoder().decode((String) closedPhoto.get("photo")));
    }

    @Test
    void missingFileUnknownUuidAndExportWithoutUsbDrive() throws Exception {
        HttpHeaders auth = auth();
        long cam = camera("I5-M"), user = user(null, "Пропавший", "");
        CamFile gone = file(cam, user, "gone.mp4", bytes(10), "2099-01-01 10:00:00", (short) 3);
        // The row stays while its file is removed from disk under root.
        Files.delete(root.resolve(gone.getPath()));
        HttpHeaders range = new HttpHeaders();
        range.set(HttpHeaders.RANGE, "bytes=0-5");
        // The closed route answers 404 for the missing file, while the web route below answers
        // 500.
        assertEquals(HttpStatus.NOT_FOUND, call(POST, CLOSED + "file", Map.of("fileUuid", gone.getFileUuid().toString()), range, String.class).getStatusCode());
        String token = auth.getFirst(HttpHeaders.AUTHORIZATION).substring("Bearer ".length());
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, call(GET, "/spo-web/api/v1/files/" + gone.getFileUuid() + "?token=" + token, null, range, String.class).getStatusCode());
        assertEquals(HttpStatus.NOT_FOUND, call(POST, CLOSED + "tracks", Map.of("fileUuid", "00000000-0000-0000-0000-000000000000"), null, String.class).getStatusCode());
        // no drive labelled "copcam" is attached here
        assertEquals(HttpStatus.NOT_FOUND, call(POST, ARCHIVE + "/export/" + gone.getFileUuid(), null, auth, String.class).getStatusCode());
    }
}
