/*
 * Reads, deletes and checks GPS points linked to files through file_id.
 */
package ru.solnovex.spo.crm.repository;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.jdbc.repository.query.Modifying;
import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import ru.solnovex.spo.crm.model.Point;

public interface PointRepo extends CrudRepository<Point, Long> {
  
  /**
   * Earliest points first, capped at limit.
   */
  @Query(value = "select * from points where file_id = :fileId order by ts asc limit :limit")
  public List<Point> findByFileId(@Param("fileId") Long fileId, @Param("limit") Integer limit);
  
  @Modifying
  @Query(value = "delete from points where file_id = :fileId")
  public void deleteByFileId(@Param("fileId") Long fileId);

  /**
   * True if any point of any file belonging to the camera has a ts within the inclusive from-to
   * window.
   */
  @Query(value = "select exists(select 1 from points p join files f on f.id = p.file_id"
          + " where f.camera_id = :cameraId and p.ts between :from and :to)")
  public boolean hasPointsForCameraInPeriod(@Param("cameraId") Long cameraId, @Param("from") Timestamp from,
          @Param("to") Timestamp to);
}
