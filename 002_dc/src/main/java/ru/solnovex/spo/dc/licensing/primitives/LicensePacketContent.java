/*
 * Immutable expiry time, activation time and owner name held as one value.
 */
package ru.solnovex.spo.dc.licensing.primitives;

import java.sql.Timestamp;

public record LicensePacketContent(
        Timestamp expireAt, Timestamp activatedAt, String ownerName
) {
}
