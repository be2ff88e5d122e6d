/*
 * Remote check states; getLicenseInfo accepts LS_VALID and LS_NOT_CHECKED and rejects LS_INVALID.
 */
package ru.solnovex.spo.dc.licensing.primitives;

public enum RemoteLicenseStatus {
    LS_VALID,
    LS_INVALID,
    LS_NOT_CHECKED;
}
