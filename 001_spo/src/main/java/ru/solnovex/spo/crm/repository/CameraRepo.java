/*
 * CRUD access to Camera, with derived finders by user, uid and attachment flag, plus two
 * hand-written SQL queries on the cameras table.
 */
package ru.solnovex.spo.crm.repository;

import java.util.List;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.crm.model.Camera;

public interface CameraRepo extends CrudRepository<Camera, Long> {

  public List<Camera> findByUserId(Long userId);

  public List<Camera> findByUid(String uid);

  public List<Camera> findByAttachedToUser(Boolean attachedToUser);

  /**
   * Lowest id wins; returns null on an empty table.
   */
  @Query(value = "select * from cameras order by id asc limit 1")
  public Camera findFirst();

  @Override
  public List<Camera> findAll();

  /**
   * Counts only rows with transport_mode true.
   */
  @Query(value = "select count(*) from cameras where transport_mode = true")
  public Integer countByTransportMode();
}
