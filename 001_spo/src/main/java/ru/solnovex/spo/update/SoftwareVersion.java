/*
 * Parses a dotted version string into up to three integer parts and orders versions by those
 * parts. A string with no third part is treated as a stable version. The original text is kept for
 * display, and the optional hash is kept upper-cased alongside it.
 */
package ru.solnovex.spo.update;

import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoftwareVersion implements Comparable<SoftwareVersion> {
    private static final Logger log = LoggerFactory.getLogger(SoftwareVersion.class);
    private String fullVersion;
    private String hash;
    /**
     * -1 marks a part missing from the string, so "3" leaves release and revision at -1 and "3.1"
     * leaves only revision at -1.
     */
    private Integer version = -1, release = -1, revision = -1;
    private boolean stable = false;

    public SoftwareVersion(String ver) {
        this(ver, null);
    }

    public SoftwareVersion(String ver, String hash) {
        fullVersion = ver;
        // Upper-casing lets the stored hash be compared with upper-case hex text.
        this.hash = null == hash ? null: hash.toUpperCase();
        // Splits on a literal dot; any non-numeric part, including the single empty part of an
        // empty string, makes Integer.valueOf throw NumberFormatException.
        Iterator<String> splitted = Arrays.asList(fullVersion.split("\\.")).iterator();
        if (splitted.hasNext()) {
            version = Integer.valueOf(splitted.next());
        }
        if (splitted.hasNext()) {
            release = Integer.valueOf(splitted.next());
        }
        if (splitted.hasNext()) {
            revision = Integer.valueOf(splitted.next());
        } else {
            // No third part means stable: "2.1" is stable, while "2.1.3" is not.
            stable = true;
        }
    }

    @Override
    public int compareTo(SoftwareVersion o) {
        int versionComparation = version.compareTo(o.version);
        if (versionComparation == 0) {
            int releaseComparation = release.compareTo(o.release);
            if (releaseComparation == 0) {
                if (stable != o.stable) {
                    // Arguments are swapped so that a stable version orders first. "1.2" against
                    // "1.2.5" gives Boolean.compare(false, true) = -1, so "1.2" is smaller.
                    return Boolean.compare(o.stable, stable);
                } else {
                    return revision.compareTo(o.revision);
                }
            } else {
                return releaseComparation;
            }
        } else {
            return versionComparation;
        }
    }

    @Override
    public String toString() {
        return fullVersion;
    }

    public String getHash() {
        return hash;
    }
}
