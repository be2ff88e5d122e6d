/*
 * Carries a license's expiry date, activation date and owner name in final fields, with
 * Lombok-generated getters and toString.
 */
package ru.solnovex.spo.licensing.primitives;

import java.util.Date;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class LicensePacketContent {

    private final Date expireAt;

    private final Date activatedAt;

    private final String ownerName;

    /**
     * Stores the given references as-is and accepts null for any argument.
     */
    public LicensePacketContent(final Date expireAt, final Date activatedAt, final String ownerName) {
        this.expireAt = expireAt;
        this.activatedAt = activatedAt;
        this.ownerName = ownerName;
    }
}
