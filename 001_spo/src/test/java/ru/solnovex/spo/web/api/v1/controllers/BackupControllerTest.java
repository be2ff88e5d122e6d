/*
 * Before each test, points the storage root of the settings row at a temporary directory and
 * reloads Config. After each test, waits for the system to work again, then puts the old root
 * back. One test makes a backup, lists it, restores it over a user added later, and checks that a
 * path with "../" is refused. The other checks that restoring without a file throws and leaves the
 * status at working.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import ru.solnovex.spo.ApiTest;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.exceptions.BackupException;
import ru.solnovex.spo.services.BackupService;
import ru.solnovex.spo.system.StatusHolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpStatus.OK;

/** pg_dump / pg_restore against the test database, into a temporary storage root. */
class BackupControllerTest extends ApiTest {

    @Autowired
    private Config config;

    @Autowired
    private BackupService backupService;

    @Autowired
    private StatusHolder statusHolder;

    @TempDir
    Path storage;

    private String storageRoot;

    @BeforeEach
    void useTemporaryStorage() {
        // Saved so that restoreStorage can put it back.
        storageRoot = jdbc.queryForObject("SELECT storage_root FROM spo_settings WHERE id = 1", String.class);
        jdbc.update("UPDATE spo_settings SET storage_root = ? WHERE id = 1", storage.toString());
        // Config re-reads the settings, so the new root takes effect.
        config.init();
    }

    @AfterEach
    void restoreStorage() throws InterruptedException {
        await(() -> statusHolder.getSystemStatus() == SystemStatus.WORKING); // restore ends with a service restart
        jdbc.update("UPDATE spo_settings SET storage_root = ? WHERE id = 1", storageRoot);
        // Reloads Config so later tests use the original root again.
        config.init();
    }

    @Test
    void backupIsListedAndRestoredIntoTheRunningDatabase() throws InterruptedException {
        String token = admin();
        assertEquals(OK, call(POST, API + "/backup", token, null, String.class).getStatusCode());
        List<String> backups = (List<String>) call(GET, API + "/backup", token, null, Map.class).getBody().get("backups");
        // The temporary root starts empty, so exactly one backup is listed.
        assertEquals(1, backups.size());

        String login = "after" + System.nanoTime();
        insertUser(login, 3, false);
        assertEquals(OK, call(POST, API + "/backup/restore", token, Map.of("filename", backups.get(0)), String.class).getStatusCode());
        // The user added after the backup is gone, so the restore replaced the data.
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM users WHERE login = ?", Integer.class, login));

        // A second restore is started only after the first has brought the system back to working.
        await(() -> statusHolder.getSystemStatus() == SystemStatus.WORKING);
        // A name leading out of the backup directory is refused.
        assertFalse(call(POST, API + "/backup/restore", token, Map.of("filename", "../" + backups.get(0)), String.class)
                .getStatusCode().is2xxSuccessful());
    }

    @Test
    void restoreWithoutAFileFails() {
        // what /backup/import runs when the drive holds no copcam.backup
        assertThrows(BackupException.class, () -> backupService.doRestoreFromFile(null, true));
        // The failure leaves the system status at working.
        assertEquals(SystemStatus.WORKING, statusHolder.getSystemStatus());
    }
}
