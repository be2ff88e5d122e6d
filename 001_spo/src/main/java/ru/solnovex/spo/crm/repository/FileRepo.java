/*
 * Selects CamFile rows for GPS-track processing, storage cleanup and time-range reports over the
 * files table.
 */
package ru.solnovex.spo.crm.repository;

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import ru.solnovex.spo.crm.model.CamFile;

public interface FileRepo extends CrudRepository<CamFile, Long> {

  /**
   * Non-deleted files whose gps_track_state is 0, oldest id first, at most limit rows.
   */
  @Query(value = "select * from files where deleted = false and gps_track_state = 0 order by id asc limit :limit")
  public List<CamFile> findUnprocessed(@Param("limit") int limit);

  /**
   * One candidate per call: the lowest id on this root or with no root, skipping deleted and
   * important files; null when none.
   */
  @Query(value = "select * from files where (root = :root or root is null) and deleted = false and importance = false order by id asc limit 1")
  public CamFile findOldestForDeletion(@Param("root") String root);

  public Optional<CamFile> findByFileUuid(UUID fileUuid);

  /**
   * Both bounds are exclusive and deleted files are skipped, unlike the derived creation-time
   * finder.
   */
  @Query(value = "select * from files where store_time > :from and store_time < :to and deleted = false")
  public List<CamFile> findByStoreTimeBetween(@Param("from") Timestamp from, @Param("to") Timestamp to);

  public List<CamFile> findByCreationTimeBetween(Timestamp from, Timestamp to);

  /**
   * Half-open range: from is included, to is excluded.
   */
  @Query(value = "select * from files where deleted_time >= :from and deleted_time < :to")
  public List<CamFile> findByDeletedTimeBetween(@Param("from") Timestamp from, @Param("to") Timestamp to);
}
