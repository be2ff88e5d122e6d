/*
 * Parses a dotted version string into up to three integer parts and orders versions by them. A
 * string with fewer than three parts is marked stable and its missing parts stay -1; an optional
 * hash is kept alongside in upper case and plays no part in ordering.
 */
package ru.solnovex.spo.dc.version;

import java.util.Arrays;
import java.util.Iterator;

public class SoftwareVersion implements Comparable<SoftwareVersion> {

  private String fullVersion;
  private String hash;
  private Integer version = -1;
  private Integer release = -1;
  private Integer revision = -1;
  private boolean stable = false;


  public SoftwareVersion(String ver) {
    this(ver, null);
  }

  /**
   * Each dot-separated part must be a decimal integer, or Integer.valueOf throws
   * NumberFormatException. For example, "2.0.18" gives 2, 0, 18 and is not stable, while "2.0"
   * gives 2, 0, -1 and is stable.
   */
  public SoftwareVersion(String ver, String hash) {
    fullVersion = ver;
    this.hash = null == hash ? null : hash.toUpperCase();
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
      stable = true;
    }
  }

  @Override
  public int compareTo(SoftwareVersion softwareVersion) {
    int versionComparation = version.compareTo(softwareVersion.version);
    if (versionComparation == 0) {
      int releaseComparation = release.compareTo(softwareVersion.release);
      if (releaseComparation == 0) {
        // When version and release are equal, a stable version sorts before an unstable one, so
        // "2.0" compares less than "2.0.18". Revision decides only between two unstable versions.
        if (stable != softwareVersion.stable) {
          return Boolean.compare(softwareVersion.stable, stable);
        }
        return revision.compareTo(softwareVersion.revision);
      }
      return releaseComparation;
    }
    return versionComparation;
  }

  @Override
  public String toString() {
    return fullVersion;
  }

  public String getHash() {
    return hash;
  }
}
