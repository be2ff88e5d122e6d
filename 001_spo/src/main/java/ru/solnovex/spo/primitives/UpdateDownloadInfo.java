/*
 * Immutable snapshot of an update download: bytes received so far, total bytes, whether the
 * download is still running, the target filename and whether it succeeded.
 */
package ru.solnovex.spo.primitives;

import lombok.Getter;
import ru.solnovex.spo.toolbox.Utils;

@Getter
public class UpdateDownloadInfo {
    private final long progressBytes;
    private final long totalBytes;
    private final boolean inProgress;
    private final String filename;
    private final boolean success;

    /**
     * The percent is never stored; it is derived from the two byte counts on each call, so it
     * always matches them.
     */
    public int getProgressPercent() {
        return Utils.calculateProgressPercent(totalBytes, progressBytes);
    }

    public UpdateDownloadInfo(long progressBytes, long totalBytes, boolean inProgress, String filename, boolean success) {
        this.progressBytes = progressBytes;
        this.totalBytes = totalBytes;
        this.inProgress = inProgress;
        this.filename = filename;
        this.success = success;
    }

}
