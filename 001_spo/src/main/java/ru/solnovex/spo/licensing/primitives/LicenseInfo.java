/*
 * Holds an immutable result of one license check. valid is derived as neither expired nor
 * wrongMac. ts records when the object was built, and LocalLicenseBean uses it to judge cache age.
 * The no-argument form gives an invalid record with every other field null.
 */
package ru.solnovex.spo.licensing.primitives;

import java.util.Date;

public class LicenseInfo {

    private final boolean valid;

    private final boolean expired;

    private final boolean wrongMac;

    private final String fileName;

    private final Date generated;

    private final Date expire;

    private final String ownerAddress;

    private final String ownerName;

    /**
     * Set at construction and never changed; the cache age in LocalLicenseBean is measured from
     * it.
     */
    private final Date ts = new Date();
    private final String mac;

    public LicenseInfo() {
        this.valid = false;
        this.expired = false;
        this.wrongMac = false;
        this.fileName = null;
        this.generated = null;
        this.expire = null;
        this.ownerAddress = null;
        this.ownerName = null;
        this.mac = null;
    }

    public LicenseInfo(Key key, boolean wrongMac) {
        // The key's realAddress becomes ownerAddress here, and the key's ownerAddress becomes mac.
        this(key.getFileName(), key.isExpired(), wrongMac, key.getGenerated(), key.getExpired(), key.getRealAddress(), key.getOwnerName(), key.getOwnerAddress());
    }

    public LicenseInfo(String fileName, boolean expired, boolean wrongMac, Date generated, Date expire, String ownerAddress, String ownerName, String mac) {

        this.expired = expired;
        this.wrongMac = wrongMac;
        // For example, expired=false with wrongMac=true gives valid=false. Only both false gives
        // true.
        this.valid = !expired && !wrongMac;
        this.fileName = fileName;
        this.generated = generated;
        this.expire = expire;
        this.ownerAddress = ownerAddress;
        this.ownerName = ownerName;
        this.mac = mac;

    }

    public static LicenseInfo stub() {
        // Demo record: never expired, a right address, and expiry at Long.MAX_VALUE, so isValid is
        // true.
        return new LicenseInfo("demo", false, false, new Date(0L), new Date(Long.MAX_VALUE), "demo", "demo", "00-00-00-00-00-00");
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isWrongMac() {
        return wrongMac;
    }

    public String getFileName() {
        return fileName;
    }

    public Date getGenerated() {
        return generated;
    }

    public Date getExpire() {
        return expire;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public Date getTs() {
        return ts;
    }

    public String getMac() {
        return mac;
    }
}
