/*
 * Exercises tryToFreeDiskSpaceByPercent against rows written straight into the files table and
 * real files under a temporary root. The three rows share that root and differ in download age,
 * importance and whether remote_path is set. The shared Settings object is pointed at the
 * temporary root, with a free-space minimum no disk reaches, so the cleaner goes through every
 * candidate it may delete. The finally block writes the old settings back and removes the rows by
 * root.
 */
package ru.solnovex.spo.dc.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;

/** The daily cleaning frees the storage of downloaded files that are not important, oldest first. */
@ActiveProfiles("test")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StorageCleanerImplTest {
    @Autowired
    private StorageCleanerImpl cleaner;
    @Autowired
    private SettingsControlServiceImpl settingsService;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void cleaningDeletesDownloadedFilesButImportantOnes() throws Exception {
        Path root = Files.createTempDirectory("i7-storage");
        Files.createDirectories(root.resolve("upload"));
        // The ? before interval '1 hour' is the age in hours, so 3 gives downloaded = now() minus
        // three hours. The last ? is the important flag, and the path is looked up under
        // root/upload/ by the asserts below.
        String sql = "INSERT INTO files (uuid, size, path, remote_path, root, created, stored, downloaded, last_modified_time,"
                + " gps_track_state, important, width, height) VALUES (?, 10, ?, ?, ?, now(), now(), now() - ? * interval '1 hour', now(), 1, ?, 1280, 720)";
        UUID plain = UUID.randomUUID(), remote = UUID.randomUUID(), important = UUID.randomUUID();
        jdbc.update(sql, plain, "plain.mp4", null, root.toString(), 3, false);
        jdbc.update(sql, remote, "remote.mp4", "video/remote.mp4", root.toString(), 2, false);
        jdbc.update(sql, important, "important.mp4", null, root.toString(), 4, true);
        for (String name : new String[]{"plain.mp4", "remote.mp4", "important.mp4"}) Files.writeString(root.resolve("upload").resolve(name), name);
        Settings settings = settingsService.getSettings();
        String storageRoot = settings.getStorageRoot();
        Long minFreeSpace = settings.getStorageMinFreeSpace();
        try {
            // The setters change the object getSettings returned, without saving it; the original
            // values read just above are put back on the same object in finally.
            settings.setStorageRoot(root.toString()).setStorageMinFreeSpace(1_000_000L); // GB: nothing can be enough
            // The call returns false because the minimum stays unmet even after every unimportant
            // file is gone, yet the deletions still happen, as the next asserts show.
            assertFalse(cleaner.tryToFreeDiskSpaceByPercent(10));
            assertFalse(Files.exists(root.resolve("upload/plain.mp4")));
            assertFalse(Files.exists(root.resolve("upload/remote.mp4")));
            // important.mp4 is the oldest download (4 hours), and the target is never met, yet it
            // survives, so importance outranks age.
            assertTrue(Files.exists(root.resolve("upload/important.mp4")));
            // A row without remote_path has no other copy, so it is marked deleted once its file
            // is removed.
            assertTrue(jdbc.queryForObject("SELECT deleted FROM files WHERE uuid = ?", Boolean.class, plain));
            // a file the station still holds stays in the archive, no longer downloaded
            assertNull(jdbc.queryForObject("SELECT downloaded FROM files WHERE uuid = ?", java.sql.Timestamp.class, remote));
            assertEquals(Boolean.FALSE, jdbc.queryForObject("SELECT deleted FROM files WHERE uuid = ?", Boolean.class, remote));
        } finally {
            settings.setStorageRoot(storageRoot).setStorageMinFreeSpace(minFreeSpace);
            // Rows are removed by the unique temporary root, which leaves rows of other tests
            // untouched.
            jdbc.update("DELETE FROM files WHERE root = ?", root.toString());
        }
    }
}
