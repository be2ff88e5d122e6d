/*
 * Lombok data holder for pool sizes, queue capacity, thread name prefix and termination-wait
 * settings.
 */
package ru.solnovex.spo.config;

import lombok.Data;

@Data
public class TaskPoolProperties {
    private int coreSize;
    private int maxSize;
    private int queueCapacity;
    private String threadNamePrefix;
    private boolean awaitTermination;
    private int awaitTerminationSeconds;
}
