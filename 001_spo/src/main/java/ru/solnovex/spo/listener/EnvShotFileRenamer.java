/*
 * On context refresh, moves every subdirectory of the envshot directory under the storage root
 * whose name parses as an event id to the name the helper derives for that event. Entries that are
 * not directories, that already match the date-based pattern, that don't parse as a number or that
 * have no event are left in place. Successful moves are logged, and FilesRenamedEvent is then
 * published so later listeners see the renamed layout.
 */
package ru.solnovex.spo.listener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.StringJoiner;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.Settings;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.envshot.EnvShotHelper;
import ru.solnovex.spo.listener.event.FilesRenamedEvent;

@Component
public class EnvShotFileRenamer {

    private static final Logger log = LoggerFactory.getLogger(EnvShotFileRenamer.class);
    private final Settings settings;
    private final EnvShotHelper envShotHelper;
    private final EventControlService eventControlService;

    private final ApplicationEventPublisher applicationEventPublisher;

    public EnvShotFileRenamer(
            Config config,
            EnvShotHelper envShotHelper,
            EventControlService eventControlService,
            ApplicationEventPublisher applicationEventPublisher
    ) {
        this.settings = config.getSettings();
        this.envShotHelper = envShotHelper;
        this.eventControlService = eventControlService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    @EventListener(ContextRefreshedEvent.class)
    public void renameOldEnvShotFiles() {
        log.debug("Начало переименования старых названий снимков IP-камеры");
        // Try-with-resources closes the directory stream; if the envshot directory can't be
        // listed, the exception is caught below, logged, and the event is still published.
        try (Stream<Path> envShotDirectories = Files.list(getPathToEnvShotDir())) {
            // Filled only after a successful move; as a HashMap, it logs the pairs in no fixed
            // order.
            HashMap<String, String> oldNamesToNewNamesMap = new HashMap<>();
            envShotDirectories
                    .forEach(envShotDirectoryPath -> {
                        File envShotDirectoryFile = envShotDirectoryPath.toFile();
                        // Plain files and directories already named in the new format are skipped,
                        // so a later run leaves renamed directories alone.
                        if (envShotDirectoryFile.isDirectory() && !isEnvShotDirNameNew(envShotDirectoryFile)) {
                            String envShotDirName = envShotDirectoryFile.getName();
                            long eventId;
                            try {
                                // A name like "12345" gives id 12345; a name like "old" is logged,
                                // and the return ends only this entry's lambda, not the scan.
                                eventId = Long.parseLong(envShotDirName);
                            } catch (NumberFormatException e) {
                                log.error("Название директории envShot не распарсилось в eventId: {}", envShotDirName);
                                return;
                            }
                            // If no event has this id, the directory keeps its old name and
                            // nothing is logged.
                            Event event = eventControlService.findById(eventId);
                            if (event != null) {
                                Path targetPath = getEnvShotDirectoryPathTarget(event);
                                try {
                                    // REPLACE_EXISTING lets the move replace an existing target,
                                    // but a non-empty target directory still makes Files.move
                                    // throw an IOException, which is logged below.
                                    Files.move(
                                            envShotDirectoryPath,
                                            targetPath,
                                            StandardCopyOption.REPLACE_EXISTING
                                    );
                                    oldNamesToNewNamesMap.put(envShotDirName, targetPath.toFile().getName());
                                } catch (IOException e) {
                                    log.error(
                                            "Не получилось переименовать директорию из {} в {}",
                                            envShotDirName,
                                            targetPath.toFile().getName(),
                                            e
                                    );
                                }
                            }
                        }
                    });
            // One "old renamed to new" line per moved directory, joined with the platform line
            // separator.
            var result = new StringJoiner(System.lineSeparator());
            oldNamesToNewNamesMap.forEach(
                    (key, value) -> result.add(String.join(" ", key, "переименован в", value))
            );
            log.debug("Переименованные снимки IP-камеры: {}", result);
        } catch (Exception e) {
            log.error(e.toString(), e);
        }
        log.debug("Завершено переименование старых названий снимков IP-камеры");
        // Published whether or not any rename succeeded, including after a failed listing.
        applicationEventPublisher.publishEvent(new FilesRenamedEvent(this));
    }

    /**
     * The target keeps the same parent as the source, storageRoot/envshot, so the move only
     * changes the directory's name.
     */
    private Path getEnvShotDirectoryPathTarget(Event event) {
        return Paths.get(
                settings.getStorageRoot(),
                "envshot",
                envShotHelper.getEnvShotDirectoryName(event)
        );
    }

    // Matches directory names in the date_time_millis format
    private boolean isEnvShotDirNameNew(File envShotDirectory) {
        return envShotDirectory.getName().matches("\\d{8}_\\d{6}_\\d{3}");
    }

    private Path getPathToEnvShotDir() {
        return Paths.get(settings.getStorageRoot(), "envshot");
    }
}
