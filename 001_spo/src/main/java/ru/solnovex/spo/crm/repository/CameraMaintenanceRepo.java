/*
 * Spring Data JDBC repository for camera maintenance records, with one query for a camera's newest
 * record.
 */
package ru.solnovex.spo.crm.repository;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

import ru.solnovex.spo.crm.model.CameraMaintenance;

@Repository
public interface CameraMaintenanceRepo extends CrudRepository<CameraMaintenance, Long> {
  /**
   * Newest means the highest id; the result is null when the camera has no maintenance rows.
   */
  @Query("""
    SELECT * FROM maintenance
    WHERE camera_id = :cameraId
    ORDER BY id DESC
    LIMIT 1
  """)
  CameraMaintenance findLastByCameraId(Long cameraId);

}
