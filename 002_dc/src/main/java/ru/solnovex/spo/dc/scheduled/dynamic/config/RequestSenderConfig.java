/*
 * Registers a repeating metadata-request task with Spring's scheduler, each run starting one
 * request period after the previous run completed. The Settings object is fetched once while tasks
 * are configured, and the trigger reads the period from that same instance on every evaluation.
 */
package ru.solnovex.spo.dc.scheduled.dynamic.config;

import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

import ru.solnovex.spo.dc.closed.service.RequestSenderService;
import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;

@Configuration
@EnableScheduling
@RequiredArgsConstructor
public class RequestSenderConfig implements SchedulingConfigurer {

  private final RequestSenderService requestSenderService;

  private final SettingsControlServiceImpl settingsControlServiceImpl;

  @Override
  public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
    // Read once at registration; the trigger keeps this reference rather than calling getSettings
    // again.
    Settings settings = settingsControlServiceImpl.getSettings();
    taskRegistrar.addTriggerTask(new Runnable() {
      @Override
      public void run() {
        requestSenderService.sendMetadataRequest();
      }
    }, new Trigger() {
      @Override
      public Date nextExecutionTime(TriggerContext context) {
        Optional<Date> lastCompletionTime = Optional.ofNullable(context.lastCompletionTime());
        // With no completed run yet, the base is the current time. For example, a period of 60000
        // ms after a completion at T puts the next run at T + 60000 ms.
        Instant nextExecutionTime = lastCompletionTime.orElseGet(Date::new).toInstant()
            .plusMillis(settings.getRequestPeriod());
        return Date.from(nextExecutionTime);
      }
    });
  }
}
