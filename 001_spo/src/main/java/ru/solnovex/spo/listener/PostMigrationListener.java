/*
 * Spring component that, when a FilesRenamedEvent is published, fills env-shot paths into event
 * records in batches through EventControlService. Each call passes the last id of the previous
 * batch and the configured batch size, and looping stops once a batch returns fewer rows than that
 * size.
 */
package ru.solnovex.spo.listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.listener.event.FilesRenamedEvent;
import ru.solnovex.spo.web.api.v1.dto.UpdateRowEnvShotDto;

@Component
public class PostMigrationListener {
    private static final Logger log = LoggerFactory.getLogger(PostMigrationListener.class);
    private final EventControlService eventControlService;
    private final int limit;

    public PostMigrationListener(
            EventControlService eventControlService,
            @Value("${app.batchUpdatePathEnvShot}")
            int limit
    ) {
        this.eventControlService = eventControlService;
        this.limit = limit;
    }

    @EventListener(FilesRenamedEvent.class)
    public void pathEnvShotUpdate() {
        log.debug("Запущена задача обработки путей env-shot");
        long count = 0L;
        UpdateRowEnvShotDto updateRowEnvShotDto;
        Long id = 0L;
        // Starting at limit makes the loop run at least one batch.
        int updateRow = limit;
        // A full batch may mean more rows remain, so with limit 500, sizes 500, 500 and 120 make
        // three calls; an exactly full final batch costs one extra call returning zero rows.
        while (updateRow == limit) {
            updateRowEnvShotDto = eventControlService.updateLimitNotEnvShotEvents(id, limit);
            updateRow = updateRowEnvShotDto.sizeList();
            id = updateRowEnvShotDto.lastId();
            // Sums countUpdate, tracked apart from the batch size that decides looping, for the
            // final log line.
            count += updateRowEnvShotDto.countUpdate();
        }
        log.debug("Всего добавлено путей в events: {}", count);
    }
}
