/*
 * Every 60 seconds after the previous check finishes, and only when environment control is enabled
 * and the env-shot bean reports a bad state, asks that bean to recheck the IP camera. A random
 * UUID tags the start and finish log lines of one check so that they can be matched.
 */
package ru.solnovex.spo.scheduled;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.envshot.EnvShotBean;

@Component
@AllArgsConstructor
public class IpCameraStateChecker {
    private static final Logger log = LoggerFactory.getLogger(IpCameraStateChecker.class);
    private final Config config;
    private final EnvShotBean envShotBean;

    @Scheduled(fixedDelay = 60L, timeUnit = TimeUnit.SECONDS)
    public void checkEnvShotState() {

        // Если контроль окружения включен, а IP-камера не в рабочем состоянии, проверяем ее
        if (config.getSettings().getEnvControlEnabled() && !envShotBean.isStateOk()) {
            // The ID is used only to pair the debug lines of this check.
            UUID taskId = UUID.randomUUID();
            log.debug("Starting task {} of checking ip camera", taskId);
            envShotBean.checkIpCameraState();
            log.debug("Finishing task {} of checking ip camera", taskId);
        }
    }
}
