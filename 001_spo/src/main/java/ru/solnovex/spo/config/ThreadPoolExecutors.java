/*
 * Spring bean exposing one shared cached pool that creates threads on demand and reuses idle ones.
 */
package ru.solnovex.spo.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.stereotype.Component;

@Component
public class ThreadPoolExecutors {
    public final ExecutorService defaultPool = Executors.newCachedThreadPool();
}
