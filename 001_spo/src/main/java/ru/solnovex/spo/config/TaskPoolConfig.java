/*
 * Declares one TaskPoolProperties bean per executor pool, each filled from its own configuration
 * prefix.
 */
package ru.solnovex.spo.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TaskPoolConfig {

    /**
     * Spring binds keys under the prefix onto the returned object, so app.task-pool.main.core-size
     * sets its core size. Keys left unset keep whatever the new instance holds.
     */
    @Bean
    @ConfigurationProperties(prefix = "app.task-pool.main")
    public TaskPoolProperties mainTaskProperties() {
        return new TaskPoolProperties();
    }

    @Bean
    @ConfigurationProperties(prefix = "app.task-pool.check-new-camera")
    public TaskPoolProperties checkNewCameraTaskProperties() {
        return new TaskPoolProperties();
    }

    @Bean
    @ConfigurationProperties(prefix = "app.task-pool.env-shot")
    public TaskPoolProperties envShotTaskProperties() {
        return new TaskPoolProperties();
    }
}
