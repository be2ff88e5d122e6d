/*
 * Wraps a single-thread executor, so tasks submitted by any caller of this bean run one at a time,
 * in submission order, on one background thread.
 */
package ru.solnovex.spo.dc.toolbox;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.springframework.stereotype.Component;

@Component
public class SingleThreadExecutor {

    private final ExecutorService executorService;

    public SingleThreadExecutor() {
        this.executorService = Executors.newSingleThreadExecutor();
    }


    /**
     * The returned future yields the task's result or its exception.
     */
    public <T> Future<T> submit(Callable<T> task) {
        return executorService.submit(task);
    }

}
