/*
 * Spring Data JDBC repository for the files table. Hand-written SQL picks batches of files
 * awaiting GPS-track processing, the earliest-downloaded non-important file under a root for
 * deletion, and the next undownloaded file per device. Derived finders filter by stored time.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import ru.solnovex.spo.dc.crm.model.MediaFile;

public interface FilesRepository extends CrudRepository<MediaFile, Long> {

    /**
     * Only undeleted rows with gps_track_state 0 are returned, lowest id first, capped at the
     * given limit.
     */
    @Query("select * from files where deleted = false and gps_track_state = 0 order by id asc limit :limit")
    List<MediaFile> findUnprocessed(@Param("limit") int limit);

    /**
     * Yields null when no undeleted, non-important, downloaded file exists under the root.
     */
    @Query("select * from files where root = :root and deleted = false and important = false and downloaded is not null order by downloaded asc limit 1")
    MediaFile findOldestForDeletion(@Param("root") String root);

    List<MediaFile> findByStoredBetweenOrderByStoredDesc(Timestamp from, Timestamp to);

    List<MediaFile> findByStoredBeforeOrderByStoredDesc(Timestamp before);

    List<MediaFile> findByStoredAfterOrderByStoredDesc(Timestamp after);

    /**
     * Redeclared so callers get a List rather than an Iterable.
     */
    @Override
    List<MediaFile> findAll();

    MediaFile findByUuid(UUID uuid);

    @Query("select stored from files where device_mac = :mac order by stored desc limit 1")
    Timestamp findLastStoredTimeByDeviceMac(@Param("mac") String mac);

    /**
     * Rows with null deleted_time are ignored by max, so this is null if none were deleted.
     */
    @Query("select max(deleted_time) from files where device_mac = :mac")
    Timestamp findLastDeletedTimeByDeviceMac(@Param("mac") String mac);

    /**
     * Skips files already downloaded or flagged with a download error, taking the earliest stored.
     */
    @Query("select uuid from files where device_name = :deviceName and deleted = false and download_error = false and downloaded is null order by stored asc limit 1")
    UUID findFileUUIDForAutoDownload(@Param("deviceName") String deviceName);

    @Query("select * from files where deleted = false and download_error = true")
    List<MediaFile> findFilesWithDownloadErrorFlag();

}
