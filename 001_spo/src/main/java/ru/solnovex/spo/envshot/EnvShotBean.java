/*
 * Entry point for environment shots: startEnvShot hands an event to EnvShotTask's asynchronous
 * capture without waiting for it, and attaches a timeout and a failure handler to the returned
 * future. isStateOk and checkIpCameraState pass straight through to the task. The failure handler
 * also clears the task's shared stateOk flag when the capture fails or times out.
 */
package ru.solnovex.spo.envshot;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.enums.EnvShotState;
import ru.solnovex.spo.events.Events;

@Slf4j
@Component
@AllArgsConstructor
public class EnvShotBean {

    private final Config config;
    private final EnvShotTask envShotTask;
    private final EnvShotHelper envShotHelper;
    private final EventControlService eventControlService;

    public boolean isStateOk() {
        return envShotTask.getStateOk().get();
    }

    public void startEnvShot(final Event event) {
        if (null == event || !config.getSettings().getEnvControlEnabled()) {
            // проверяем включен ли env контроль
            return;
        }

        // найти зависимый envShot если он есть
        final CompletableFuture<Void> envShotFuture = envShotTask.doEnvShot(event);
        // orTimeout completes the future with a TimeoutException after ENV_SHOT_TIMEOUT seconds,
        // so the handler below covers both a slow capture and an exception thrown by the task. It
        // does not interrupt the task itself.
        envShotFuture.orTimeout(StaticConfig.ENV_SHOT_TIMEOUT.intValue(), TimeUnit.SECONDS)
                .exceptionally(throwable -> {
                    log.error("envShot по событию {} не выполнен из-за ошибки:", event, throwable);
                    envShotTask.getStateOk().set(false);
                    eventControlService.createEventOnEnvShotResultUpdateDependency(
                            Events.ERR_ENVSHOT_FAIL,
                            envShotHelper.buildEnvShotFailedParams(List.of(event)),
                            event,
                            null,
                            EnvShotState.ERROR
                    );
                    return null;
                });
    }

    public void checkIpCameraState() {
        envShotTask.checkIpCameraState();
    }
}
