/*
 * Wraps one PingService.doPing call in start and finish debug logs, for a method marked with the
 * DynamicScheduler annotation.
 */
package ru.solnovex.spo.dc.scheduled.dynamic;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.service.PingService;
import ru.solnovex.spo.dc.init.DynamicScheduler;

@Component
@RequiredArgsConstructor
public class PingScheduler {

  private static final Logger log = LoggerFactory.getLogger(PingScheduler.class);

  private final PingService pingService;

  @DynamicScheduler
  public void sendPing() {
    // Each call gets a fresh random id, so the start and finish lines of one run can be matched
    // among other log output.
    UUID taskId = UUID.randomUUID();
    log.debug("Starting task {} of ping DC", taskId);
    pingService.doPing();
    log.debug("Finishing task {} of DC", taskId);
  }
}
