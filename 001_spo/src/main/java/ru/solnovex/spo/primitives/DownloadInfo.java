/*
 * Tracks the progress of a file copy: total and copied counts, failed paths, and completion and
 * in-progress flags.
 */
package ru.solnovex.spo.primitives;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DownloadInfo {

    @Getter
    @Setter
    private int totalFiles = 0;
    @Getter
    @Setter
    private int copiedFiles = 0;
    @Getter
    private Set<Path> failedFiles = new HashSet<>();
    //true если завершено.
    @Getter
    @Setter
    private boolean completed = false;

    @Getter
    @Setter
    private boolean inProgress = false;

    public DownloadInfo(int totalFiles) {
        this.totalFiles = totalFiles;
    }

    public void incCopiedCount() {
        copiedFiles++;
    }

    /**
     * Returns 100 when no files are expected or the copied count has reached the total. Otherwise,
     * for example, 4 total with 1 copied gives 100/4*1 = 25.0.
     */
    public double getPercent() {
        if (totalFiles < 1) {
            return 100d;
        }
        if (copiedFiles >= totalFiles) {
            return 100d;
        }
        return (100d / totalFiles * copiedFiles);
    }

    @Override
    public String toString() {
        return "DownloadInfo{totalFiles=" + totalFiles + ", copiedFiles=" + copiedFiles + ", failedFiles=" + failedFiles
                + ", completed=" + completed + "}";
    }
}
