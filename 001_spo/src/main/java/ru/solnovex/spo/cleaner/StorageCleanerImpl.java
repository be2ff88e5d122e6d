package ru.solnovex.spo.cleaner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.toolbox.FileHelper;
import ru.solnovex.spo.toolbox.SystemHelper;

/**
 * Изкщяет место на жестком диске удаляя старые записи и события
 */
@Component
public class StorageCleanerImpl implements StorageCleaner{
    private static final Logger log = LoggerFactory.getLogger(StorageCleanerImpl.class);
    private final Config config;
    private final FileHelper fileHelper;
    private final SystemHelper systemHelper;
    private final EventsFactory eventsFactory;
    private final FileControlService fileControlService;
    private final EventControlService eventControlService;

    /**
     * Освобождение места на диске
     * чистит старые файлы и события, если включена автоочистка
     *
     * @param sizeHint - размер данных которые надо записать
     * @return достаточно ли места после выполнения
     */    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean tryToFreeDiskSpace(long sizeHint) {
        long minFreeSpace = calcMinFreeSpace();
        long freeSpace = getFreeSpace();

            if (isCleanUpEnable()) {
                freeDiskSpace(freeSpace, minFreeSpace, sizeHint);
            }

        return getFreeSpace() - sizeHint > minFreeSpace;
    }

    /**
     * Может почиститm файлы и события, если места осталось меньше % от общего места и % не заналядет явно,
     * то размер корректируется иначе берется %
     * на жёстком диске
     * @param minFreePercent - указание % свободного места чтобы сделать чистку
     * @return - нужное место отчищено(true) или нет(false)
     */
    public boolean tryToFreeDiskSpaceByPercent(int minFreePercent) {
        createEventOnCleanerStart();
        minFreePercent = minFreePercentCorrection(minFreePercent);
        long minFreeSpace = (long) (getTotalSpace() / 100.0 * minFreePercent) + calcMinFreeSpace();


        long freeSpace = getFreeSpace();



        freeDiskSpace(freeSpace, minFreeSpace);
        long newFreeSpace = getFreeSpace();
        createEventOnCleanerFinish(calcFreedSpace(newFreeSpace, freeSpace));

        return newFreeSpace >= minFreeSpace;
    }

    private void freeDiskSpace(long freeSpace, long minFreeSpace) {
        freeDiskSpace(freeSpace, minFreeSpace, 0);
    }




    /**
     * проверяет состояние жесткого диска и, в случае необходимости,
     * начинает удаление старых файлов или событий.
     * удаление идет пока не хватит места либо не закончатся файлы для удаления.
     * @param freeSpace - остаток на жестком диске
     * @param minFreeSpace - минимум свободного пространства
     * @param sizeHint - дополнительно требуемое место
     */
    private void freeDiskSpace(long freeSpace, long minFreeSpace, long sizeHint) {
        if (freeSpace - sizeHint < minFreeSpace) {
            log.info("CLEANUP: Freeing disk space, {} < {}", freeSpace, minFreeSpace);
            do {
                if (getFreeSpace() - sizeHint >= minFreeSpace) {
                    return;
                }
            } while (deleteOldestFile());
            log.info("CLEANUP: No more disk space to free!");
        }
    }

    /*
        Старые файлы получение или файл или событие(по дате события)
     */
    private boolean deleteOldestFile() {
        CamFile camFile = fileControlService.findOldestForDeletion(config.getSettings().getStorageRoot());
        Event event = eventControlService.findOldestForDeletion();

        if (null == camFile && null == event)
            return false;

        boolean deleteCamFile = null == event ? true : false;

        if(null != camFile && null != event) {
            deleteCamFile = camFile.getLastModifiedTime().before(event.getTs());
        }
        if (deleteCamFile) {
            return deleteCamFile(camFile);
        }
        return deleteEvent(event);
    }

    /**
     * Удаляет найденный файл, .gps файл и запись в базе
     *
     * @param camFile удаляемый файл
     * @return удалось удалить или выдало ошибку
     */
    private boolean deleteCamFile(CamFile camFile) {
        Objects.requireNonNull(camFile);

        String fullPath = createFullPath(camFile);

        try {
            try {
                Files.deleteIfExists(Paths.get(fullPath + ".gps"));
            } catch (Exception e) {
                log.error(e.toString(), e);
            }

            Files.deleteIfExists(Paths.get(fullPath));
        } catch (IOException e) {
            log.error(e.toString(), e);
            return false;
        }
        fileControlService.deleteFile(camFile);
        log.info("CLEANUP: file deleted: {}  by SYSTEM", camFile.getPath());

        return true;
    }

    private boolean deleteEvent(Event event) {
        Objects.requireNonNull(event);

        try {
            FileUtils.deleteDirectory(new File(createFullPath(event)));
            event.setEnvShot(false);
            eventControlService.save(event);
            log.info("CLEANUP: envshot deleted: eventId: {}  by SYSTEM" , event.getId());
            return true;
        } catch (Exception e){
            log.error(e.toString(), e);
        }
        return false;
    }

    /**
     * Ограничивает процент свободного места диапазоном от 1% до 90%
     * @param minFreePercent - процент свободного места
     * @return - возвращает 1%|90%|своё значение в %
     */
    private int minFreePercentCorrection(int minFreePercent) {
        if (minFreePercent < 1) {
            return 1;
        } else if (minFreePercent > 90) {
            return 90;
        }
        return minFreePercent;
    }

    private boolean isCleanUpEnable() {
        return config.getSettings().getStorageAutoCleanupEnabled();
    }

    private long calcMinFreeSpace() {
        return config.getSettings().getStorageMinFreeSpace() * FileUtils.ONE_GB;
    }

    private double calcFreedSpace(long newFreeSpace, long freeSpace) {
        return newFreeSpace > freeSpace ? (newFreeSpace - freeSpace) / (double) FileUtils.ONE_GB : 0;
    }

    private long getFreeSpace() {
        return systemHelper.getDiskSpaceInfo(config.getSettings().getStorageRoot()).getFree();
    }

    private long getTotalSpace() {
        return systemHelper.getDiskSpaceInfo(config.getSettings().getStorageRoot()).getTotal();
    }

    private String createFullPath(CamFile camFile) {
        return Paths.get(
                config.getSettings().getStorageRoot(),
                fileHelper.normalizeFilePath(camFile.getPath())).toString();
    }
    private String createFullPath(Event event) {
        return Paths.get(config.getSettings().getStorageRoot(), "envshot", String.valueOf(event.getEnvShotPath() != null ? event.getEnvShotPath() : event.getId())).toString();
    }

    //Создает запись о начале очистки
    private Event createEventOnCleanerStart() {
        return eventsFactory.createEvent(Events.SCHEDULED_CLEANUP_STARTED);
    }

    //Создает запись о завершении очистки
    private Event createEventOnCleanerFinish(double gbFeed) {
        return eventsFactory.createEvent(
                Events.SCHEDULED_CLEANUP_FINISHED,
                null,
                buildComment(gbFeed));
    }

    private EventParams buildComment(double gbFeed) {
        return EventParams.builder()
                .comment(new DecimalFormat("#.##").format(gbFeed).replace(",", "."))
                .build();
    }

    public StorageCleanerImpl(
            final Config config,
            final FileHelper fileHelper,
            final SystemHelper systemHelper,
            final EventsFactory eventsFactory,
            final FileControlService fileControlService,
            final EventControlService eventControlService) {
        this.config = config;
        this.fileHelper = fileHelper;
        this.systemHelper = systemHelper;
        this.eventsFactory = eventsFactory;
        this.fileControlService = fileControlService;
        this.eventControlService = eventControlService;
    }
}
