/*
 * Reads and writes event records through the repository and adds time-window queries and env-shot
 * bookkeeping. Settings are read fresh on each call that needs them: the storage root and the
 * env-control parameters come from SettingsControlService. Env-shot results are written back onto
 * events. updateLimitNotEnvShotEvents is a batched backfill that the caller is expected to repeat,
 * passing back the id it returns, until a batch comes back empty.
 */
package ru.solnovex.spo.crm.service;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.Settings;
import ru.solnovex.spo.crm.repository.EventRepo;
import ru.solnovex.spo.enums.EnvShotState;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.web.api.v1.dto.UpdateRowEnvShotDto;

/**
 * Контролирует список событий.
 */
@Service
@RequiredArgsConstructor
public class EventControlService {

    /**
     * Builds an env-shot directory name from date, time and milliseconds, so it must match how
     * those directories are named on disk.
     */
    private static final DateTimeFormatter FILE_TS_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS");

    private final EventRepo eventRepo;
    private final SettingsControlService settingsControlService;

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

    /**
     * Never returns null when nothing is found: it creates and persists a settings-change event
     * stamped with the current time, which later calls then find.
     */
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

    /**
     * The window ends ONE_DAY later, and ONE_DAY is one day minus a millisecond, so from=0 gives
     * the bounds 0 and 86399999. from must not be null because it is unboxed for the addition.
     */
    public List<Event> findFromTimeForOneDay(Long from) {
        return findEventsByPeriod(
                from, from + ONE_DAY
        );
    }

    /**
     * A missing bound makes that side open-ended, and with both missing every event is returned
     * unfiltered and without the descending time order.
     */
    public List<Event> findEventsByPeriod(Long from, Long to) {

        if (from == null && to == null) return eventRepo.findAll();
        if (from == null) return eventRepo.findByTsBeforeOrderByTsDesc(new Timestamp(to));
        if (to == null) return eventRepo.findByTsAfterOrderByTsDesc(new Timestamp(from));
        return eventRepo.findByTsBetweenOrderByTsDesc(new Timestamp(from), new Timestamp(to));
    }

    /**
     * Each waiting event older than waitingTs is switched to ERROR and saved one by one. The
     * returned list holds those same modified entities.
     */
    public List<Event> updateEventsChangeWaitingForError(long waitingTs) {
        List<Event> events = eventRepo.findByEnvShotStateAndTsBefore(EnvShotState.WAITING, new Timestamp(waitingTs));
        events.forEach(e -> eventRepo.save(e.setEnvShotState(EnvShotState.ERROR)));
        return events;
    }

    /**
     * Builds a symmetric window around the event time: in env-control mode it is the video
     * duration times 500 on each side, so a duration of 10 gives plus or minus 5000 ms; otherwise
     * it is a fixed plus or minus 3000 ms.
     */
    public Event findNotDifferentEvents(Event event) {
        Settings settings = settingsControlService.getSettings();
        long difference = settings.getEnvControlMode() ? settings.getEnvControlVideoDuration() * 500L : 3000L;
        long ts = event.getTs().getTime();
        return eventRepo.findNotDifferent(event.getId(), new Timestamp(ts - difference), new Timestamp(ts + difference));
    }

    /**
     * Also stamps the current storage root, so the stored relative path can later be resolved
     * against the root that was in force when it was written.
     */
    public Event updateDependencyOnEnvShotResult(Event event, String envShotPath, EnvShotState state) {
        return eventRepo.save(event.setEnvShotPath(envShotPath).setEnvShotState(state)
                .setRoot(settingsControlService.getSettings().getStorageRoot()));
    }

    public Event createEventOnEnvShotResultUpdateDependency(Events events, EventParams params, Event dependent,
                                                            String envShotPath, EnvShotState state) {
        // The dependent event is saved first, then a new event with the current time and the given
        // params is saved and returned.
        updateDependencyOnEnvShotResult(dependent, envShotPath, state);
        return eventRepo.save(new Event().setCode(events.getCode()).setTs(new Timestamp(System.currentTimeMillis()))
                .fromEventParams(params));
    }

    /**
     * Returns a cursor id, the number of events scanned and the number marked SUCCESS. With an
     * empty batch the cursor stays at lastId.
     */
    public UpdateRowEnvShotDto updateLimitNotEnvShotEvents(Long lastId, int limit) {
        String root = settingsControlService.getSettings().getStorageRoot();
        List<Event> events = eventRepo.findNotEnvShotEvents(lastId, limit);
        int count = 0;
        for (Event event : events) {
            // Uses the system default zone, so the directory name only matches if the directories
            // were named in that same zone.
            String dir = event.getTs().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().format(FILE_TS_FORMATTER);
            // Only events whose directory root/envshot/<name> already exists are marked; the
            // others are left untouched for this pass.
            if (Files.isDirectory(Paths.get(root, "envshot", dir))) {
                eventRepo.save(event.setEnvShotPath(dir).setEnvShotState(EnvShotState.SUCCESS).setRoot(root));
                count++;
            }
        }
        Long id = events.isEmpty() ? lastId : events.get(events.size() - 1).getId();
        return new UpdateRowEnvShotDto(id, events.size(), count);
    }

    private static final long ONE_DAY = 86400000L - 1;

}
