package ru.solnovex.spo.enshot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;

/**
 * Вспомогательный компонент для камеры состояния.
 *
 */
@Component
public class EnvShotHelper {
    /**
     * Логгер.
     */
    private static final Logger log = LoggerFactory.getLogger(EnvShotHelper.class);
    /**
     * Настройки.
     */
    private final Config config;

    /**
     * конструктор {@link EnvShotHelper}.
     */
    public EnvShotHelper(final Config config) {
        this.config = config;
    }

    /**
     * Метод собирает все файлы с фотографиями или видео по eventId.
     * @param eventId - id события.
     * @return - возвращает список файлов для события.
     */
    public List<Path> getEnvShotFiles(Long eventId) throws IOException {
        try (Stream<Path> files = Files.list(Paths.get(config.getSettings().getStorageRoot(), "envshot", eventId.toString()))) {
            return files.collect(Collectors.toList());
        }
    }

    /**
     * Возвращает путь для сохранения или получения файлов события.
     * @param eventId - id события.
     */
    public Path getEnvShotPath(long eventId) {
        return Paths.get(config.getSettings().getStorageRoot(), "envshot", "" + eventId);
    }

    /**
     * Метод возвращает true, если включен режим захвата видео, иначе - захват фотографий.
     * @return признак режима видео.
     */
    public boolean isEnvShotVideoEnabled() {
        return config.getSettings().getEnvControlMode();
    }
}
