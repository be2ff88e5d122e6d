/*
 * Event queries derived from method names. Each filters on the created timestamp and returns the
 * newest events first, so callers can ask for a closed range or an open-ended one.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Event;

@Component
public interface EventsRepository extends CrudRepository<Event, Long> {

    @Override
    List<Event> findAll();

    List<Event> findByCreatedBetweenOrderByCreatedDesc(Timestamp from, Timestamp to);

    List<Event> findByCreatedBeforeOrderByCreatedDesc(Timestamp before);

    List<Event> findByCreatedAfterOrderByCreatedDesc(Timestamp after);

}
