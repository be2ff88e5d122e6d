/*
 * Limits asynchronous terminal downloads to four at a time and will not start a second download
 * for a terminal whose earlier one is still pending. downloadFile first clears out finished
 * futures. While four are still in flight, it polls every 50 ms and clears again, until a slot
 * frees, shutdown is flagged or the thread is interrupted. The three collections share state
 * across calls: downloads holds in-flight futures, futureTerminals maps each future to its
 * terminal name, and terminals holds the names that have a pending download. kill runs on bean
 * destruction and makes waiting callers return without starting work.
 */
package ru.solnovex.spo.dc.videoarchive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Device;

@Component
public class AsyncAutoDownloaderManager {
    private static final Logger log = LoggerFactory.getLogger(AsyncAutoDownloaderManager.class);
    private final AsyncDownloader asyncDownloader;
    private boolean stopping = false;
    private final Set<String> terminals = new HashSet<>();
    private final Set<Future<String>> downloads = new HashSet<>();
    private final Map<Future<String>, String> futureTerminals = new HashMap<>();

    public void downloadFile(final Device terminal) {
        // Clearing out finished futures before the size check frees slots they still hold, so the
        // caller does not sleep when a slot is already free.
        checkCompletion();
        final int batchSize = 4;
        // Blocks the calling thread: with four futures in flight it sleeps 50 ms per pass and
        // re-checks completion each time.
        while (downloads.size() >= batchSize) {
            if (shouldExit()) {
                return;
            }

            checkCompletion();
        }
        // Covers shutdown flagged before this call, when the wait loop never ran.
        if (stopping) {
            return;
        }
        if (downloads.size() < batchSize) {
            // A terminal whose name is already pending is skipped, so the same device is never
            // downloaded twice at once.
            if (terminals.contains(terminal.getName())) {
                return;
            }

            // The future's result is expected to be the terminal name, which handleFuture uses to
            // release the terminal.
            final Future<String> future = asyncDownloader.downloadFile(terminal);
            downloads.add(future);
            futureTerminals.put(future, terminal.getName());
            terminals.add(terminal.getName());
        }
    }

    private void checkCompletion() {
        for (final Iterator<Future<String>> iterator = downloads.iterator(); iterator.hasNext(); ) {
            final Future<String> future = iterator.next();
            handleFuture(future, iterator);
        }
    }

    /**
     * Removes through the iterator so that the for loop in checkCompletion does not throw
     * ConcurrentModificationException. A cancelled future is dropped from downloads and
     * futureTerminals, but its name is left in terminals.
     */
    private void handleFuture(final Future<String> future, final Iterator iterator) {
        if (future.isCancelled()) {
            iterator.remove();
            futureTerminals.remove(future);
            log.error("Internal error: async download task was cancelled");
        } else if (future.isDone()) {
            iterator.remove();
            final String name = futureTerminals.remove(future);
            try {
                // The future is already done, so get returns without waiting; its result names the
                // terminal to release. If get throws, for example because the task failed, the
                // name recorded in futureTerminals is released instead.
                terminals.remove(future.get(10, TimeUnit.SECONDS));
            } catch (Exception e) {
                terminals.remove(name);
                log.error("Internal error: terminal = future.get() failed", e);
            }
        }
    }

    /**
     * Returns true when shutdown is flagged or the 50 ms sleep is interrupted; otherwise it
     * returns false after sleeping.
     */
    private boolean shouldExit() {
        if (stopping) {
            return true;
        } else {
            try {
                Thread.sleep(50);
                return false;
            } catch (InterruptedException e) {
                return true;
            }
        }
    }

    @PreDestroy
    private void kill() {
        // Read by downloadFile and shouldExit so that callers waiting for a slot return without
        // starting a download.
        stopping = true;
    }

    public AsyncAutoDownloaderManager(final AsyncDownloader asyncDownloader) {
        this.asyncDownloader = asyncDownloader;
    }
}
