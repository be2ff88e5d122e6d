/*
 * Gives Spring's scheduled tasks their own thread pool, whose size is read from the static
 * POOL_SIZE when scheduling is configured.
 */
package ru.solnovex.spo.config;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

@Configuration
public class SchedulingConfigurerConfiguration implements SchedulingConfigurer {

    private static final Logger log = LoggerFactory.getLogger(SchedulingConfigurerConfiguration.class);

    /**
     * Starts at 0 and must be set before the context configures scheduling; later changes do not
     * resize the running scheduler.
     */
    public static final AtomicInteger POOL_SIZE = new AtomicInteger(0);

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
        taskScheduler.setPoolSize(POOL_SIZE.get());
        // initialize creates the underlying executor; the scheduler cannot run tasks until it has
        // been called.
        taskScheduler.initialize();
        taskRegistrar.setTaskScheduler(taskScheduler);
        log.info("Starting scheduler with size: {}", POOL_SIZE.get());
    }
}
