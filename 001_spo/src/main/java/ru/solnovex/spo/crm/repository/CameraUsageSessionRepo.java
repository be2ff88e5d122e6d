/*
 * Spring Data JDBC repository for camera usage sessions, with a lookup of a camera's still-open
 * ejection session.
 */
package ru.solnovex.spo.crm.repository;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import ru.solnovex.spo.crm.model.CameraUsageSession;

@Repository
public interface CameraUsageSessionRepo  extends CrudRepository<CameraUsageSession, Long> {

    /**
     * An open session has no insert time yet; NULLS LAST places rows without an eject time after
     * dated ones. The result is null when nothing matches.
     */
    @Query("""
      SELECT * FROM camera_usage_sessions
      WHERE camera_id = :cameraId
      AND insert_time IS NULL
      ORDER BY eject_time DESC NULLS LAST
      LIMIT 1
      """)
    CameraUsageSession findEjection(@Param("cameraId") Long cameraId);

}
