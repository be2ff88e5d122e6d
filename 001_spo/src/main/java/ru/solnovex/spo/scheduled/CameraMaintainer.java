/*
 * Calls camera maintenance repeatedly and logs any exception, so a failed pass does not stop the
 * schedule.
 */
package ru.solnovex.spo.scheduled;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.maintenance.CameraMaintenanceService;

/**
 * Периодическое обслуживание камер
 */

@Component
@AllArgsConstructor
public class CameraMaintainer {
    private static final Logger log = LoggerFactory.getLogger(CameraMaintainer.class);

    private final CameraMaintenanceService cameraMaintenanceService;

    /**
     * A fixed delay counts 500 ms from the end of the previous pass, so passes never overlap.
     */
    @Scheduled(fixedDelay = 500)
    void doCameraService() {
        try {
            cameraMaintenanceService.doCamerasMaintenance();
        } catch (Exception e) {
            log.error("Maintenance failed", e);
        }
    }
}
