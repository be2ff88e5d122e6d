/*
 * Restarts the service by running the platform's restart command through CommandHelper after a
 * two-second pause, logging the command and its output. IO errors and interruptions are only
 * logged.
 */
package ru.solnovex.spo.dc.system;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

/**
 * Перезапуск приложения системной командой
 *
 */

@Service
@RequiredArgsConstructor
public class ApplicationLifecycleService {

    private static final Logger log = LoggerFactory.getLogger(ApplicationLifecycleService.class);

    private final CommandHelper commandHelper;

    private final SystemService systemService;

    @Async
    public void doServiceRestart() {
        try {
            // задержка перед перезапуском
            Thread.sleep(2000);
            String cmd = systemService.getRestartCommand();
            log.info("Executing shell command for RESTART: {}", cmd);
            String out = commandHelper.execCommand(cmd);
            log.info("Restart result: {}", out);
        } catch (IOException | InterruptedException ex) {
            log.error(ex.toString(), ex);
        }
    }
}
