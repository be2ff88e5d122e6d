/*
 * Every 15 seconds, moves environment-shot events that have waited longer than the shot timeout
 * into the ERROR state. When any events were moved, it marks the env-shot task state as not OK and
 * creates one ERR_ENVSHOT_FAIL event whose parameters are built from all moved events. Exceptions
 * are logged and swallowed so the schedule keeps running.
 */
package ru.solnovex.spo.scheduled;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.envshot.EnvShotHelper;
import ru.solnovex.spo.envshot.EnvShotTask;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;

@Component
@AllArgsConstructor
public class EnvShotStateChecker {
    private static final Logger log = LoggerFactory.getLogger(EnvShotStateChecker.class);
    private final EventControlService eventControlService;
    private final EventsFactory eventsFactory;
    private final EnvShotTask envShotTask;
    private final EnvShotHelper envShotHelper;

    // Таймаут ожидания снимка с запасом 20%, в миллисекундах
    private static final long TIMEOUT = (long) (StaticConfig.ENV_SHOT_TIMEOUT * 1.2 * 1000);

    @Scheduled(fixedDelay = 15, timeUnit = TimeUnit.SECONDS)
    public void checkEnvShotState() {
        try {
            // Cutoff time: events still waiting since before this moment are treated as timed out.
            long waitingTs = System.currentTimeMillis() - TIMEOUT;

            List<Event> events = eventControlService.updateEventsChangeWaitingForError(waitingTs);
            List<Long> eventIds = events.stream().map(Event::getId).toList();

            if (!events.isEmpty()) {
                log.info("Переведено из WAITING в ERROR: {} событий (ID: {})", eventIds.size(), eventIds);
                // A single failure event is created per check, however many events were moved.
                envShotTask.getStateOk().set(false);
                eventsFactory.createEvent(Events.ERR_ENVSHOT_FAIL, null, envShotHelper.buildEnvShotFailedParams(events));
            } else {
                log.debug("События со статусом WAITING не найдены");
            }

        } catch (Exception e) {
            log.error("Ошибка при проверке envShotState", e);
        }
    }
}
