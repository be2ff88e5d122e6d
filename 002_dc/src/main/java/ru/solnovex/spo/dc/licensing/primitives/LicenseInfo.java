/*
 * Immutable snapshot of one key check, in which valid is derived as neither expired nor wrongMac.
 * The no-argument form is invalid and has null details. Every instance stamps activated with its
 * creation time, and LocalLicenseBean uses that stamp as the cache age. The getters, equals,
 * hashCode and toString come from Lombok's @Data.
 */
package ru.solnovex.spo.dc.licensing.primitives;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class LicenseInfo {

    private final boolean valid;
    private final boolean expired;
    private final boolean wrongMac;
    private final String fileName;
    private final Timestamp generated;
    private final Timestamp expire;
    private final String ownerAddress;
    private final String ownerName;
    /**
     * Set at creation by every constructor and never passed in, so a rebuilt info restarts the
     * cache clock.
     */
    private final Timestamp activated = new Timestamp(System.currentTimeMillis());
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

    /**
     * Fills the fields by position: getRealAddress goes to ownerAddress and getOwnerAddress goes
     * to mac.
     */
    public LicenseInfo(Key key, boolean wrongMac) {
        this(
            key.getFileName(),
            key.isExpired(),
            wrongMac,
            key.getGenerated(),
            key.getExpired(),
            key.getRealAddress(),
            key.getOwnerName(),
            key.getOwnerAddress()
        );
    }

    public LicenseInfo(
        String fileName,
        boolean expired,
        boolean wrongMac,
        Timestamp generated,
        Timestamp expire,
        String ownerAddress,
        String ownerName,
        String mac
    ) {
        this.expired = expired;
        this.wrongMac = wrongMac;
        // For example, expired false and wrongMac true give valid false.
        this.valid = !expired && !wrongMac;
        this.fileName = fileName;
        this.generated = generated;
        this.expire = expire;
        this.ownerAddress = ownerAddress;
        this.ownerName = ownerName;
        this.mac = mac;
    }
}
