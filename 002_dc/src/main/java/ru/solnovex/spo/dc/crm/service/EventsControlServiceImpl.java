/*
 * Spring service that saves Event records and looks them up by creation time through
 * EventsRepository. The one-day lookup builds a time window from its start and hands it to the
 * period lookup. The period lookup picks a repository query according to which bounds are present.
 */
package ru.solnovex.spo.dc.crm.service;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.repository.EventsRepository;

@Service
public class EventsControlServiceImpl {

	private final EventsRepository eventsRepository;
	/**
	 * Value is 86,399,999 ms, one millisecond short of 24 hours. For example, from = 0 gives to =
	 * 86,399,999, so the window ends on the last millisecond before the next day starts.
	 */
	private static final long ONE_DAY = 86399_999L;
	
	public Event save(Event event) {
		return eventsRepository.save(event);
	}
	
	public List<Event> findFromTimeForOneDay(Long from) {
		return findEventsByPeriod(from, from + ONE_DAY);
	}
	
	/**
	 * Bounds are epoch milliseconds. If both are set, the between query is used. If only one is
	 * set, the before or after query is used. These three are ordered newest first. If both are
	 * null, every event is returned.
	 */
	public List<Event> findEventsByPeriod(Long from, Long to) {
		if(from != null && to != null) {
			return eventsRepository.findByCreatedBetweenOrderByCreatedDesc(new Timestamp(from), new Timestamp(to));
		} else if(from == null && to != null) {
			return eventsRepository.findByCreatedBeforeOrderByCreatedDesc(new Timestamp(to));
		} else if(from != null && to == null) {
			return eventsRepository.findByCreatedAfterOrderByCreatedDesc(new Timestamp(from));
		} else {
			return eventsRepository.findAll();
		}
	}
	
	public EventsControlServiceImpl(final EventsRepository eventsRepository) {
		this.eventsRepository = eventsRepository;
	}
	
}
