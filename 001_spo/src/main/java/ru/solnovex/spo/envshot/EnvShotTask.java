/*
 * Runs ffmpeg against the configured RTSP camera to record environment shots and to probe the
 * camera. doEnvShot runs on the envShotTaskExecutor. It reuses the shot path of an event returned
 * by findNotDifferentEvents; otherwise it creates the target directory, builds and runs the
 * capture command, and reports SUCCESS, WAITING or, when the directory cannot be made, ERROR
 * through EventControlService. Every command run rewrites the shared stateOk flag with its
 * outcome, and checkIpCameraState emits ERR_ENVSHOT_OK after a successful probe.
 */
package ru.solnovex.spo.envshot;

import static java.util.concurrent.CompletableFuture.completedFuture;
import static ru.solnovex.spo.events.Events.ERR_ENVSHOT_OK;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.enums.EnvShotState;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.toolbox.CommandHelper;
import ru.solnovex.spo.web.api.v1.ui.text.EventsForHumanFactory;

@Slf4j
@Component
@AllArgsConstructor
public class EnvShotTask {

    private static final String VIDEO_FILE = "shot.mp4";
    /**
     * The %1d is left for ffmpeg, which numbers the images it writes, one file per captured frame.
     */
    private static final String IMAGE_FILE = "shot%1d.jpg";
    private static final String CHECK = "Проверка ip камеры";
    private static final String CAPTURE = "Захват";

    private final EnvShotHelper envShotHelper;
    private final Config config;
    private final EventControlService eventControlService;
    private final CommandHelper commandHelper;
    private final EventsFactory eventsFactory;
    private final EventsForHumanFactory eventsForHumanFactory;

    /**
     * Starts true and holds the outcome of the latest command run. EnvShotBean also clears it on
     * timeout or failure, and it is read through isStateOk.
     */
    @Getter
    private final AtomicBoolean stateOk = new AtomicBoolean(true);

    @Async("envShotTaskExecutor")
    public CompletableFuture<Void> doEnvShot(final Event dependentEvent) {

        // A non-null result means an existing event's shot can serve this one, so no capture runs
        // and the dependency is marked COPY with that event's path.
        final Event eventsNotDifferent = eventControlService.findNotDifferentEvents(dependentEvent);
        if (eventsNotDifferent == null) {
            // ищем файл который сохранится на диск
            final String filename = findFileNameByMode();
            final Path path = findPath(filename, dependentEvent);
            // создаем директории
            final boolean createDirectory = createDir(path, filename);
            if (!createDirectory) {
                log.error("Ошибка создания директории для сохранения envShot для Event c id={}", dependentEvent.getId());
                stateOk.set(false);
                // Установить envShotState=ERROR
                eventControlService.createEventOnEnvShotResultUpdateDependency(
                        Events.ERR_ENVSHOT_FAIL,
                        envShotHelper.buildEnvShotFailedParams(List.of(dependentEvent)),
                        dependentEvent,
                        null,
                        EnvShotState.ERROR
                );
                return completedFuture(null);
            }

            final String directory = envShotHelper.getEnvShotDirectoryName(dependentEvent);
            log.debug("Имя папки для сохранения envShot {} для Event c id={}", directory, dependentEvent.getId());

            // A failed command is reported as WAITING rather than ERROR, and the directory name is
            // passed either way.
            final Boolean result = executeEnvShotCommand(false, path, filename);

            if (Boolean.TRUE.equals(result)) {
                eventControlService.updateDependencyOnEnvShotResult(dependentEvent, directory, EnvShotState.SUCCESS);
            } else {
                log.error("Ошибка выполнения envShots камерой для Event c id={}", dependentEvent.getId());
                eventControlService.updateDependencyOnEnvShotResult(dependentEvent, directory, EnvShotState.WAITING);
            }

        } else {
            eventControlService.updateDependencyOnEnvShotResult(dependentEvent, eventsNotDifferent.getEnvShotPath(), EnvShotState.COPY);
        }

        return completedFuture(null);
    }

    public void checkIpCameraState() {
        // Probe mode needs no path or file name, so both are null.
        final boolean success = executeEnvShotCommand(true, null, null);
        if (success) {
            log.info("Проверка ip камеры завершилась успешно, состояние тревоги сброшено");
            eventsFactory.createEvent(ERR_ENVSHOT_OK);
        }
    }

    private String findFileNameByMode() {
        return envShotHelper.isEnvShotVideoEnabled() ? VIDEO_FILE : IMAGE_FILE;
    }

    private Path findPath(final String fileName, final Event event) {
        return Paths.get(
                config.getSettings().getStorageRoot(),
                "envshot",
                envShotHelper.getEnvShotDirectoryName(event),
                fileName);
    }

    /**
     * Only the parent is created because the last path element is the output file that ffmpeg
     * writes; directories that already exist are accepted.
     */
    private boolean createDir(final Path path, final String fileName) {
        try {
            Files.createDirectories(path.getParent());
            return true;
        } catch (final IOException ee) {
            log.error("file name: {}", fileName, ee);
            return false;
        }
    }

    /**
     * Copies the operator and camera ids from the event and uses its human-readable text as the
     * comment.
     */
    public EventParams createParamsForEnvShotEvent(final Event event) {
        return EventParams.builder()
                .operatorId(event.getOperatorId())
                .cameraId(event.getCameraId())
                .comment(eventsForHumanFactory.formatEventToHumanReadable(event))
                .build();
    }

    /**
     * ffmpeg runs with -v error, so empty output means no errors, and output containing the
     * decoder message is also counted as success. Any other output, or an IOException from the
     * command, is a failure. Both outcomes update stateOk before returning.
     */
    private boolean executeEnvShotCommand(final boolean isCheck, final Path path, final String fileName) {
        final String cmd = calculateEnvShotCommand(isCheck, path, fileName);
        final String operationType = isCheck ? CHECK : CAPTURE;

        try {
            log.debug("Выполняется shell команда ({}): {}", operationType, cmd);

            final String out = commandHelper.execCommandTimeout(cmd, 15);
            // ошибка декодера "Invalid UE golomb code" не считается неудачей
            final boolean success = out.contains("Invalid UE golomb code") || out.isEmpty();

            if (success) {
                log.info("{} выполнен(а) успешно", operationType);
            } else {
                log.error("{} не выполнен(а), ошибка \"{}\"", operationType, out.trim());
            }

            stateOk.set(success);
            return success;
        } catch (final IOException ex) {
            log.error("Shell команда ({}) завершилась с ошибкой", operationType, ex);
            stateOk.set(false);
            return false;
        }
    }

    /**
     * Probe mode is checked first because path and fileName are null then. The probe reads
     * envControlImageCount frames at one per second over TCP and discards them through the null
     * muxer. Video mode copies the stream without re-encoding for envControlVideoDuration seconds,
     * so 7 gives -t 00:00:07. Image mode writes envControlImageCount frames at one per second with
     * -q:v 3.
     */
    private String calculateEnvShotCommand(final boolean isCheck, final Path path, final String fileName) {
        if (isCheck) {
            final Object[] args = {
                    findEnvShotUrl(),
                    config.getSettings().getEnvControlImageCount()
            };
            return String.format("ffmpeg -y -v error -rtsp_transport tcp -i %1$s -vf fps=1 -vframes %2$d -f null -", args);
        }

        final boolean isVideo = fileName.equals(VIDEO_FILE);

        final Object[] args = {
                findEnvShotUrl(),
                isVideo ? config.getSettings().getEnvControlVideoDuration() : config.getSettings().getEnvControlImageCount(),
                path
        };

        return isVideo
                ? String.format("ffmpeg -y -v error -rtsp_transport tcp -i %1$s -t 00:00:%2$02d -c copy %3$s", args)
                : String.format("ffmpeg -y -v error -rtsp_transport tcp -i %1$s -vf fps=1 -vframes %2$d -q:v 3 %3$s", args);
    }

    private String findEnvShotUrl() {
        return config.getSettings().getEnvControlRtspUrl();
    }
}
