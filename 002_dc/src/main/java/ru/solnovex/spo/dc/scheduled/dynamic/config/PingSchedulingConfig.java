/*
 * Registers a self-rescheduling ping task with Spring's scheduler. The trigger sets each next run
 * a ping delay after the previous run completed. The task pings only if the previous run found DC
 * enabled in settings, so a settings change takes effect one run after it is read.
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

import ru.solnovex.spo.dc.closed.service.PingService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;

@Configuration
@EnableScheduling
@RequiredArgsConstructor
public class PingSchedulingConfig implements SchedulingConfigurer {

  private final PingService pingService;

  private final SettingsControlServiceImpl settingsControlServiceImpl;

  /**
   * Starts false, so the first run only reads settings and does not ping.
   */
  private boolean pingEnabled = false;

  @Override
  public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
    taskRegistrar.addTriggerTask(new Runnable() {
      @Override
      public void run() {
        if (pingEnabled) {
          pingService.doPing();
        }
        if (settingsControlServiceImpl.getSettings().isDcEnabled()){
          pingEnabled = true;
        } else {
          pingEnabled = false;
        }
      }
    }, new Trigger() {
      @Override
      public Date nextExecutionTime(TriggerContext context) {
        Optional<Date> lastCompletionTime = Optional.ofNullable(context.lastCompletionTime());
        // With no completed run yet, the base is now. For example, with a delay of 5000 ms, a run
        // completing at T is next due at T + 5000 ms; the delay is read again from pingService on
        // every evaluation.
        Instant nextExecutionTime = lastCompletionTime.orElseGet(Date::new).toInstant()
            .plusMillis(pingService.getPingDelay().get());
        return Date.from(nextExecutionTime);
      }
    });
  }
}
