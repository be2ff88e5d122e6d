/*
 * Sends one metadata request through RequestSenderService on each call, with start and finish
 * debug logs, for a method marked with the DynamicScheduler annotation.
 */
package ru.solnovex.spo.dc.scheduled.dynamic;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.service.RequestSenderService;
import ru.solnovex.spo.dc.init.DynamicScheduler;

@Component
@RequiredArgsConstructor
public class RequestSenderScheduler {

  private static final Logger log = LoggerFactory.getLogger(RequestSenderScheduler.class);

  private final RequestSenderService requestSenderService;

  @DynamicScheduler
  public void sendMetadataRequest() {
    // The random id ties together the two debug lines of one call; if the send throws, the
    // finishing line is not written.
    UUID taskId = UUID.randomUUID();
    log.debug("Starting task {} of getting metadata", taskId);
    requestSenderService.sendMetadataRequest();
    log.debug("Finishing task {} of getting metadata", taskId);
  }
}
