package ru.solnovex.spo.enshot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.toolbox.CommandHelper;

/**
 * Класс для захвата видео и фотографий с камеры состояния по RTSP.
 *
 */
@Component
public class EnvShotBean {
    /**
     * Логгер.
     */
    private static final Logger log = LoggerFactory.getLogger(EnvShotBean.class);
    /**
     * Файл для сохранения видео.
     */
    private static final String VIDEO_FILE = "shot.mp4";
    /**
     * Файл для сохранения изображения.
     */
    private static final String IMAGE_FILE = "shot%1d.jpg";
    /**
     * Настройки.
     */
    private final Config config;
    /**
     * Отвечает за генерацию событий системы.
     */
    private final EventsFactory eventsFactory;
    /**
     * Вспомогательный компонент для камеры состояния.
     */
    private final EnvShotHelper envShotHelper;
    /**
     * Помогает исполнить команду в терминале.
     */
    private final CommandHelper commandHelper;
    /**
     * Отвечает за состояние камеры состояния в текущий момент.
     */
    private boolean stateOk = true;

    /**
     * Конструктор бина {@link EnvShotBean}.
     */
    public EnvShotBean(final Config config, final EventsFactory eventsFactory, final EnvShotHelper envShotHelper, final CommandHelper commandHelper) {
        this.config = config;
        this.eventsFactory = eventsFactory;
        this.envShotHelper = envShotHelper;
        this.commandHelper = commandHelper;
    }

    /**
     * Начало захвата видео или фотографий для события.
     * @param e событие.
     */
    public void startEnvShot(Event e) {
        if (config.getSettings().getEnvControlEnabled()) {
            CompletableFuture.runAsync(() -> doEnvShot(e).ifPresent(result -> createEventOnEnvShotResult(result, e)));
        }
    }

    /**
     * Метод возвращает true, если камера в рабочем состоянии, иначе - false.
     * @return состояние камеры.
     */
    public boolean isStateOk() {
        return stateOk;
    }

    /**
     * Захват видео или фотографий с камеры по rtsp.
     * @param e событие.
     * @return новое состояние камеры, если оно изменилось, иначе пусто.
     */
    private Optional<Boolean> doEnvShot(Event e) {
        if (null == e) {
            return Optional.empty();
        }

        String filename = findFileNameByMode();
        Path path = findPath(filename, e);

        if (!createDir(path, filename)) {
            return Optional.empty();
        }

        return Optional.ofNullable(doEnvShot(path, filename));
    }

    /**
     * Выполняет команду для захвата видео или фотографий и обновляет состояние камеры по её результату.
     * @param path путь для сохранения.
     * @param fileName имя файла.
     * @return новое состояние камеры, если оно изменилось, иначе null.
     */
    private Boolean doEnvShot(Path path, String fileName) {
        boolean success = false;
        Boolean response = null;
        try {
            log.info("Capturing {} to {}", fileName, path);
            String cmd = calculateCommand(fileName, path);
            log.info("Executing shell command: {}", cmd);
            String out = commandHelper.execCommandTimeout(cmd, 15);
            if (out.contains("Invalid UE golomb code") || out.isEmpty()) { //ошибка "Invalid UE golomb code" не считается сбоем захвата.
                log.info("Capturing completed, path: {}", path);
                success = true;
            } else {
                log.info("Shell command failed: {}, error: {}", cmd, out);
            }
        } catch (IOException e) {
            log.info("Capturing failed", e);
        } finally {
            if (success ^ stateOk) {
                response = success;
            }
            stateOk = success;
        }
        return response;
    }

    /**
     * Метод, использующий {@link EnvShotHelper} чтобы понять формат, запрашивают видео или фотографии.
     * @return возвращает имя файла, для видео это {@link #VIDEO_FILE}, для фотографий это {@link #IMAGE_FILE}.
     */
    private String findFileNameByMode() {
        return envShotHelper.isEnvShotVideoEnabled() ? VIDEO_FILE : IMAGE_FILE;
    }

    /**
     * Ищет путь для сохранения видео/фото.
     * @param fileName - {@link #VIDEO_FILE} или {@link #IMAGE_FILE}.
     * @param event событие, для которого сохраняют видео или фотографии.
     * @return путь для сохранения видео/фотографий.
     */
    private Path findPath(String fileName, Event event) {
        return Paths.get(config.getSettings().getStorageRoot(), "envshot", "" + event.getId(), fileName);
    }

    /**
     * Ищет URL для захвата видео или фото.
     * @return RTSP URL камеры состояния.
     */
    private String findEnvShotUrl() {
        return config.getSettings().getEnvControlRtspUrl();
    }

    /**
     * Создает директорию для хранения видеофайлов или файлов изображений.
     * @param path путь к файлу, для которого создается директория.
     * @param fileName имя файла: {@link #VIDEO_FILE} или {@link #IMAGE_FILE}.
     * @return возвращает статус успешного создания директории для хранения видеофайла или файла изображения.
     */
    private boolean createDir(Path path, String fileName) {
        try {
            Files.createDirectories(path.getParent());
            return true;
        } catch (IOException ee) {
            log.error("file name: {}", fileName, ee);
            return false;
        }
    }

    /**
     * Формирует команду для захвата видео или фото с rtsp URL.
     * @param fileName - формат файла.
     * @param path - путь для сохранения файла.
     * @return команда ffmpeg.
     */
    private String calculateCommand(String fileName, Path path) {
        boolean isVideoCommand = fileName.equals(VIDEO_FILE);

        return String.format(isVideoCommand ? "ffmpeg -y -v error -rtsp_transport tcp -i %1$s -t 00:00:%2$02d -c copy %3$s"
                        : "ffmpeg -y -v error -rtsp_transport tcp -i %1$s -vf fps=1 -vframes %2$d -q:v 3 %3$s",
                findEnvShotUrl(), (isVideoCommand ? config.getSettings().getEnvControlVideoDuration() : config.getSettings().getEnvControlImageCount()), path);
    }

    /**
     * Метод вызывающий создание события о результате захвата видео/фото с камеры состояния.
     * @param result - результат захвата
     * @param event - событие, для которого необходимо сформировать событие.
     * @return созданное событие.
     */
    private Event createEventOnEnvShotResult(boolean result, Event event) {
        return eventsFactory.createEvent(result ? Events.ERR_ENVSHOT_OK : Events.ERR_ENVSHOT_FAIL, null, createParamsForEnvshotEvent(event));
    }

    /**
     * Возвращает необходимые параметры для создания события.
     * @param event - событие, на основе которого генерируется новое событие.
     * @return параметр события.
     */
    private EventParams createParamsForEnvshotEvent(Event event) {
        return EventParams.builder().
                operatorId(event.getOperatorId()).
                cameraId(event.getCameraId()).
                build();
    }
}
