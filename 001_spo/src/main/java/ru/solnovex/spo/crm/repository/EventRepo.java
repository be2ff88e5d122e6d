/*
 * Reads Event rows for time windows, for the latest entry per code or slot, and for
 * environment-shot processing, mixing derived finders with native SQL on events.
 */
package ru.solnovex.spo.crm.repository;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.enums.EnvShotState;

public interface EventRepo extends CrudRepository<Event, Long> {

  public List<Event> findByTsBetweenOrderByTsDesc(java.sql.Timestamp from, java.sql.Timestamp to);

  @Query(value = "select * from events where code = :code order by ts desc limit 1")
  public Event findLastByCode(@Param("code") Integer code);

  /**
   * Latest by id, meaning last inserted, not latest by ts as findLastByCode is.
   */
  @Query(value = "select * from events where slot_id = :id order by id desc limit 1")
  public Event findLastForSlot(@Param("id") Long id);

  @Query(value = "select * from events order by id desc limit :limit")
  public List<Event> findLast(@Param("limit") Integer limit);

  /**
   * Lowest id among rows with env_shot true, or null if there are none.
   */
  @Query(value = "select * from events where env_shot = true order by id asc limit 1")
  public Event findOldestForDeletion();

  @Override
  public List<Event> findAll();

  @Query(value = "select * from events order by ts desc limit :limit")
  public List<Event> findEventsByLimit(@Param("limit") Integer limit);

  public List<Event> findByTsBeforeOrderByTsDesc(Timestamp timestamp);

  public List<Event> findByTsAfterOrderByTsDesc(Timestamp timestamp);

  public List<Event> findByEnvShotStateAndTsBefore(EnvShotState envShotState, Timestamp ts);

  /**
   * Returns another event (never :id itself) that already has an env shot path in state SUCCESS or
   * COPY, with ts inside the inclusive window. The newest wins, and the result is null if there is
   * none.
   */
  @Query(value = "select * from events where id <> :id and env_shot_path is not null"
          + " and env_shot_state in ('SUCCESS', 'COPY') and ts between :from and :to order by ts desc limit 1")
  public Event findNotDifferent(@Param("id") Long id, @Param("from") Timestamp from, @Param("to") Timestamp to);

  /**
   * Keyset paging: pass the largest id of the previous batch. With id 100 and limit 50 it returns
   * up to 50 rows with ids above 100, in ascending order.
   */
  @Query(value = "select * from events where id > :id and env_shot = true and env_shot_path is null order by id limit :limit")
  public List<Event> findNotEnvShotEvents(@Param("id") Long id, @Param("limit") int limit);
}
