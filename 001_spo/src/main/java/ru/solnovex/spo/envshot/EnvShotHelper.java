/*
 * Shared helpers for environment shots: converting event timestamps to and from the directory
 * names that shots are stored under, listing a shot directory, and building EventParams for the
 * waiting state and for failures. The failure params carry one comment that summarizes camera
 * ejects, inserts, unauthorized ejects and box openings from the given events. It also reads from
 * configuration whether video mode is on and derives a millisecond time threshold that depends on
 * that mode.
 */
package ru.solnovex.spo.envshot;

import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.joining;
import static ru.solnovex.spo.events.Events.CAMERA_EJECT;
import static ru.solnovex.spo.events.Events.CAMERA_INSERT;
import static ru.solnovex.spo.events.Events.CAMERA_UNAUTH_EJECT;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.enums.EnvShotState;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.web.api.v1.ui.text.EventsForHumanFactory;

@Slf4j
@Component
@AllArgsConstructor
public class EnvShotHelper {

    private static final DateTimeFormatter FILE_TS_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS");
    private static final long VIDEO_LAST_ENV_SHOT_TIME_THRESHOLD_MULTIPLIER = 500L;
    private static final long PHOTO_LAST_ENV_SHOT_TIME_THRESHOLD = 3000L;

    private final Config config;
    private final EventsForHumanFactory eventsForHumanFactory;

    /**
     * Inverse of getEnvShotDirectoryName: parses a name in the yyyyMMdd_HHmmss_SSS pattern as
     * local time in the system zone; a name in any other form throws DateTimeParseException.
     */
    public long getEpochMillisFromDirectoryName(final String dirName) {
        return LocalDateTime.parse(dirName, FILE_TS_FORMATTER).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * The name keeps the timestamp to the millisecond, so events that differ only in milliseconds
     * get different directories; it uses the system time zone, matching the parser above.
     */
    public String getEnvShotDirectoryName(final Event event) {
        return event.getTs().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().format(FILE_TS_FORMATTER);
    }

    /**
     * Lists only the direct entries of root/envshot/envShotPath, and the stream is collected to a
     * list before try-with-resources closes it. A null event or a null envShotPath is reported as
     * NoSuchFileException.
     */
    public List<Path> getEnvShotFiles(final Event event) throws IOException {
        if (event == null || event.getEnvShotPath() == null) {
            throw new NoSuchFileException("envshot");
        }
        try (Stream<Path> pathStream = Files.list(Paths.get(event.getRoot(), "envshot", event.getEnvShotPath()))) {
            return pathStream.toList();
        }
    }

    public EventParams buildEnvShotStateParams() {
        final boolean envControlEnabled = config.getSettings().getEnvControlEnabled();
        return EventParams.builder()
                .envShotState(envControlEnabled ? EnvShotState.WAITING : EnvShotState.NOT_REQUIRED)
                .build();
    }

    /**
     * Events with codes other than the four handled here are ignored. Example: two eject events
     * and one box-open event with a null comment give the eject prefix followed by two
     * cameraId/slot entries. The box-open part reduces to its bare prefix and is dropped, and with
     * no matching events at all the comment is empty.
     */
    public EventParams buildEnvShotFailedParams(final List<Event> events) {
        final Map<Integer, List<Event>> eventsByCode = events.stream()
                .collect(groupingBy(Event::getCode));

        final String ejectEvents = eventsByCode.getOrDefault(CAMERA_EJECT.getCode(), List.of())
                .stream()
                .map(e -> e.getCameraId() + "/" + eventsForHumanFactory.getHumanSlotId(e))
                .collect(joining(", ", EJECT, ""));

        final String insertEvents = eventsByCode.getOrDefault(CAMERA_INSERT.getCode(), List.of())
                .stream()
                .map(e -> e.getCameraId() + "/" + eventsForHumanFactory.getHumanSlotId(e))
                .collect(joining(", ", INSERT, ""));

        final String unauthEjectEvents = eventsByCode.getOrDefault(CAMERA_UNAUTH_EJECT.getCode(), List.of())
                .stream()
                .map(e -> e.getCameraId() + "/" + eventsForHumanFactory.getHumanSlotId(e))
                .collect(joining(", ", UNAUTH_EJECT, ""));

        final String boxOpenEvents = eventsByCode.getOrDefault(Events.BOX_OPENED.getCode(), List.of())
                .stream()
                .map(Event::getComment)
                .filter(Objects::nonNull)
                .collect(joining(", ", BOX_OPENED, ""));

        // части без событий (только префикс) в итоговый комментарий не попадают
        final String summaryComment = Stream.of(ejectEvents, insertEvents, unauthEjectEvents, boxOpenEvents)
                .filter(s -> !EMPTY_PREFIXES.contains(s))
                .collect(joining("; "));

        return EventParams.builder()
                .comment(summaryComment)
                .build();
    }

    public boolean isEnvShotVideoEnabled() {
        return config.getSettings().getEnvControlMode();
    }

    /**
     * In video mode this is the configured duration times 500 ms, so a 10-second clip gives 5000;
     * in photo mode it is a fixed 3000 ms.
     */
    public long getDifference() {
        return isEnvShotVideoEnabled() ?
                config.getSettings().getEnvControlVideoDuration().intValue() * VIDEO_LAST_ENV_SHOT_TIME_THRESHOLD_MULTIPLIER :
                PHOTO_LAST_ENV_SHOT_TIME_THRESHOLD;
    }

    private static final String EJECT = "Изъятие камер(ы) (№/слот): ";
    private static final String INSERT = "Возврат камер(ы) (№/слот): ";
    private static final String UNAUTH_EJECT = "Неавторизованное изъятие камер(ы) (№/слот): ";
    private static final String BOX_OPENED = "Открытие ящика(ов) №: ";

    /**
     * Joining with a prefix yields the bare prefix for an empty group, so this set identifies the
     * parts to drop from the summary.
     */
    private static final Set<String> EMPTY_PREFIXES = Set.of(EJECT, INSERT, UNAUTH_EJECT, BOX_OPENED);
}
