package ru.solnovex.spo.crm.service;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.repository.EventRepo;
import ru.solnovex.spo.events.Events;

/**
 * Контролирует список событий.
 */
@Service
@RequiredArgsConstructor
public class EventControlService {

    private final EventRepo eventRepo;

    public List<Event> findAll() {
        return eventRepo.findAll();
    }

    public List<Event> findEventsByLimit(Integer limit) {
        return eventRepo.findEventsByLimit(limit);
    }

    public Event findLastForSlot(Long slotId) {
        return eventRepo.findLastForSlot(slotId);
    }


    public Event findLastByCode(Integer code) {
        return eventRepo.findLastByCode(code);
    }

    public Event findLastSettingsUpdate() {
        Event event = findLastByCode(Events.SETTINGS_CHANGE.getCode());
        if (event == null) {
            event = new Event();
            event.setCode(Events.SETTINGS_CHANGE.getCode());
            event.setTs(new Timestamp(System.currentTimeMillis()));
            return eventRepo.save(event);
        }
        return event;
    }

    public Event findById(Long id) {
        return eventRepo.findById(id).orElse(null);
    }

    public Event findOldestForDeletion() {
        return eventRepo.findOldestForDeletion();
    }

    public Event save(Event event) {
        return eventRepo.save(event);
    }

    public List<Event> findLast(Integer lim) {
        return eventRepo.findLast(lim);
    }

    public List<Event> findFromTimeForOneDay(Long from) {
        return findEventsByPeriod(
                from, from + ONE_DAY
        );
    }

    public List<Event> findEventsByPeriod(Long from, Long to) {

        if (from == null && to == null) return eventRepo.findAll();
        if (from == null) return eventRepo.findByTsBeforeOrderByTsDesc(new Timestamp(to));
        if (to == null) return eventRepo.findByTsAfterOrderByTsDesc(new Timestamp(from));
        return eventRepo.findByTsBetweenOrderByTsDesc(new Timestamp(from), new Timestamp(to));
    }

    private static final long ONE_DAY = 86400000L - 1;

}
