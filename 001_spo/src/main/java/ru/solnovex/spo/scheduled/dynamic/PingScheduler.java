/*
 * Sends a ping through PingService each time it is invoked, wrapping the call in debug log lines
 * tagged with a random task id.
 */
package ru.solnovex.spo.scheduled.dynamic;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.closed.services.PingService;
import ru.solnovex.spo.init.DynamicScheduler;

@Component
public class PingScheduler
{
    private static final Logger log = LoggerFactory.getLogger(PingScheduler.class);
    private final PingService pingService;

    /**
     * Marked with DynamicScheduler instead of Spring's Scheduled, so no interval is set in this
     * class.
     */
    @DynamicScheduler
    public void sendPing()
    {
        UUID taskId = UUID.randomUUID();
        log.debug("Starting task {} of ping DC", taskId);
        // Exceptions from doPing are not caught, so the finishing line is skipped and the
        // exception reaches the caller.
        pingService.doPing();
        log.debug("Finishing task {} of DC", taskId);
    }

    public PingScheduler(final PingService pingService)
    {
        this.pingService = pingService;
    }
}
