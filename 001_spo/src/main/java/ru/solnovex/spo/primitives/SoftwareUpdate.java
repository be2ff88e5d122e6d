/*
 * Mutable record of the software update state: the running and offered version, availability and
 * download flags, progress percent, downloaded file location and sha256 string, with
 * Lombok-generated accessors, equals, hashCode and toString.
 */
package ru.solnovex.spo.primitives;

import lombok.Data;

@Data
public class SoftwareUpdate {
    private String currentVersion;
    private String version;
    private boolean newVersionAvailable;
    private boolean newVersionDownloaded;
    private boolean downloadInProgress;
    private String newVersionPath;
    private int downloadPercent;
    private String downloadedFile;
    private String sha256;

    /**
     * Only the running version is set here; every other field starts at null, false or zero until
     * a setter fills it.
     */
    public SoftwareUpdate(String currentVersion) {
        this.currentVersion = currentVersion;
    }
}
