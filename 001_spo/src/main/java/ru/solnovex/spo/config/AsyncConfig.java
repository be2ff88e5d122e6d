/*
 * Builds three separately sized thread pools, named taskExecutor, checkNewCameraTaskExecutor and
 * envShotTaskExecutor, so work sent to one pool cannot fill the queue of another. Each bean method
 * receives its own TaskPoolProperties bean from TaskPoolConfig. It copies that bean's sizing and
 * shutdown settings onto a new executor, starts the executor and hands it to the container.
 */
package ru.solnovex.spo.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class AsyncConfig {

    /**
     * Three TaskPoolProperties beans exist, so Spring injects the one whose bean name equals the
     * parameter name. Renaming the parameter makes the injection ambiguous, and startup fails.
     */
    @Bean(name = "taskExecutor")
    public ThreadPoolTaskExecutor taskExecutor(TaskPoolProperties mainTaskProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Threads beyond the core size start only once the queue is full. For example, with core
        // 2, queue 10 and max 4, tasks 1 and 2 get threads, tasks 3 to 12 wait in the queue, tasks
        // 13 and 14 add threads, and task 15 is rejected.
        executor.setCorePoolSize(mainTaskProperties.getCoreSize());
        executor.setMaxPoolSize(mainTaskProperties.getMaxSize());
        executor.setQueueCapacity(mainTaskProperties.getQueueCapacity());
        executor.setThreadNamePrefix(mainTaskProperties.getThreadNamePrefix());
        // When the flag is true, shutdown lets running and queued tasks finish, waiting up to the
        // configured number of seconds.
        executor.setWaitForTasksToCompleteOnShutdown(mainTaskProperties.isAwaitTermination());
        executor.setAwaitTerminationSeconds(mainTaskProperties.getAwaitTerminationSeconds());
        executor.setThreadNamePrefix("main-exec-");
        // Creates the underlying pool now, so the executor already accepts tasks when it is
        // returned.
        executor.initialize();
        return executor;
    }

    @Bean(name = "checkNewCameraTaskExecutor")
    public ThreadPoolTaskExecutor checkNewCameraTaskExecutor(TaskPoolProperties checkNewCameraTaskProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(checkNewCameraTaskProperties.getCoreSize());
        executor.setMaxPoolSize(checkNewCameraTaskProperties.getMaxSize());
        executor.setQueueCapacity(checkNewCameraTaskProperties.getQueueCapacity());
        executor.setThreadNamePrefix(checkNewCameraTaskProperties.getThreadNamePrefix());
        executor.setWaitForTasksToCompleteOnShutdown(checkNewCameraTaskProperties.isAwaitTermination());
        executor.setAwaitTerminationSeconds(checkNewCameraTaskProperties.getAwaitTerminationSeconds());
        executor.setThreadNamePrefix("check-new-camera-exec-");
        executor.initialize();
        return executor;
    }

    /**
     * Follows the same steps as taskExecutor, bound to envShotTaskProperties by parameter name.
     */
    @Bean(name = "envShotTaskExecutor")
    public ThreadPoolTaskExecutor envShotTaskExecutor(TaskPoolProperties envShotTaskProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(envShotTaskProperties.getCoreSize());
        executor.setMaxPoolSize(envShotTaskProperties.getMaxSize());
        executor.setQueueCapacity(envShotTaskProperties.getQueueCapacity());
        executor.setThreadNamePrefix(envShotTaskProperties.getThreadNamePrefix());
        executor.setWaitForTasksToCompleteOnShutdown(envShotTaskProperties.isAwaitTermination());
        executor.setAwaitTerminationSeconds(envShotTaskProperties.getAwaitTerminationSeconds());
        executor.setThreadNamePrefix("env-shot-exec-");
        executor.initialize();
        return executor;
    }
}
