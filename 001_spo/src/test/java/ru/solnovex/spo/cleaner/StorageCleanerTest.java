/*
 * Runs the on-demand and the scheduled storage cleaners against the database and archive root from
 * ArchiveTestBase. The first test lays out videos and environment-shot events a day apart and asks
 * for far more space than the disk has. It then checks which rows are flagged deleted and which
 * files remain. The second test sets the schedule hour to another hour and then to the current
 * one. It calls the daily cleaner each time, expecting a deletion and the start and finish events
 * only at the current hour.
 */
package ru.solnovex.spo.cleaner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import ru.solnovex.spo.ArchiveTestBase;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.scheduled.DailyStorageCleaner;

class StorageCleanerTest extends ArchiveTestBase {

    @Autowired
    private StorageCleaner storageCleaner;
    @Autowired
    private DailyStorageCleaner dailyStorageCleaner;
    @Autowired
    private EventControlService eventControlService;

    /**
     * Creates a folder envshot/<dir> holding one jpg and saves a CAMERA_INSERT event that points
     * at that folder as its shot. The event row is then queued for removal after the test.
     */
    private Event envShot(String ts, String dir) throws Exception {
        Files.createDirectories(root.resolve("envshot/" + dir));
        Files.write(root.resolve("envshot/" + dir + "/shot1.jpg"), new byte[10]);
        Event e = eventControlService.save(new Event().setCode(Events.CAMERA_INSERT.getCode()).setTs(Timestamp.valueOf(ts))
                .setEnvShot(true).setEnvShotPath(dir));
        deleteAfter("events", "id", e.getId());
        return e;
    }

    /**
     * Reads the flag back from the database, because the cleaner updates the stored row and not
     * the CamFile object the test holds.
     */
    private boolean deleted(CamFile f) {
        return fileControlService.findById(f.getId()).getDeleted();
    }

    @Test
    void downloaderCleanerDeletesOldestNonImportantFilesAndEnvShotsFirst() throws Exception {
        settings("storageAutoCleanupEnabled", true);
        long cam = camera("I5-CLN"), user = user(null, "Очисткин", "");
        // The timestamps put the candidates in this order, oldest first: this file, the important
        // file, the older shot, the stuck folder, the newer file and the newer shot.
        CamFile oldest = file(cam, user, "oldest.mp4", new byte[10], "2001-01-01 10:00:00", (short) 3);
        // A .gps file beside the video; it is expected to disappear together with the video.
        Files.write(root.resolve(oldest.getPath() + ".gps"), new byte[10]);
        CamFile important = file(cam, user, "important.mp4", new byte[10], "2001-01-02 10:00:00", (short) 3);
        // Marked important after creation, so the cleaner must pass over it even though it is
        // older than the first shot.
        fileControlService.save(important.setImportance(true));
        Event olderShot = envShot("2001-01-03 10:00:00", "20010103_100000_000");
        // a folder in place of the video cannot be deleted: the cleaner stops there
        Files.createDirectories(root.resolve("stuck.mp4"));
        Files.write(root.resolve("stuck.mp4/x"), new byte[1]);
        // This overload registers an existing path instead of writing new bytes, here the folder
        // created above.
        CamFile stuck = file(cam, user, Path.of("stuck.mp4"), "2001-01-04 10:00:00", (short) 3);
        CamFile newer = file(cam, user, "newer.mp4", new byte[10], "2001-01-05 10:00:00", (short) 3);
        Event newerShot = envShot("2001-01-06 10:00:00", "20010106_100000_000");

        // far more space asked than the disk has: everything deletable goes, oldest first
        assertFalse(storageCleaner.tryToFreeDiskSpace(Long.MAX_VALUE / 4));

        // Only the oldest file goes: the important one is skipped, and the stuck folder halts the
        // run. The newer file therefore survives, and the call returns false because the space was
        // never freed.
        assertEquals(List.of(true, false, false, false), List.of(deleted(oldest), deleted(important), deleted(stuck), deleted(newer)));
        assertFalse(Files.exists(root.resolve(oldest.getPath())) || Files.exists(root.resolve(oldest.getPath() + ".gps")));
        assertTrue(Files.exists(root.resolve(important.getPath())) && Files.exists(root.resolve(newer.getPath())));
        // The shot dated before the stuck folder was cleared: its event no longer counts as a
        // shot, and its folder is gone. The later shot, past the stop point, keeps its flag.
        assertFalse(eventControlService.findById(olderShot.getId()).isEnvShot());
        assertFalse(Files.exists(root.resolve("envshot/20010103_100000_000")));
        assertTrue(eventControlService.findById(newerShot.getId()).isEnvShot());
    }

    @Test
    void dailyCleanerRunsOnlyAtTheConfiguredHour() throws Exception {
        // Taken before any setting changes, so the event count at the end only sees events written
        // during this test.
        long start = System.currentTimeMillis();
        settings("storageCleanupScheduleEnabled", true);
        settings("storageMinFreeSpace", 1_000_000L);
        long cam = camera("I5-DAY");
        CamFile file = file(cam, user(null, "Ежедневный", ""), "day.mp4", new byte[10], "2001-01-01 10:00:00", (short) 3);

        // Adding one modulo 24 never yields the current hour; for example, at 23 it gives 0, so
        // this run must leave the file alone.
        settings("storageCleanupScheduleHour", (LocalDateTime.now().getHour() + 1) % 24);
        // Calls the cleaner's clear method through reflection, the step the scheduler would take,
        // without waiting for the schedule.
        ReflectionTestUtils.invokeMethod(dailyStorageCleaner, "clear");
        assertFalse(deleted(file));

        settings("storageCleanupScheduleHour", LocalDateTime.now().getHour());
        ReflectionTestUtils.invokeMethod(dailyStorageCleaner, "clear");
        assertTrue(deleted(file));
        // The cleanup must log both a started and a finished event timestamped no earlier than the
        // test start.
        for (Events code : List.of(Events.SCHEDULED_CLEANUP_STARTED, Events.SCHEDULED_CLEANUP_FINISHED)) {
            assertTrue(jdbc.queryForObject("select count(*) from events where code = ? and ts >= ?", Long.class,
                    code.getCode(), new Timestamp(start)) > 0, code.name());
        }
    }
}
