/*
 * Outcome of testing an uploaded key; only LKS_VALID lets setLicense proceed.
 */
package ru.solnovex.spo.dc.licensing.primitives;

public enum LicenseKeyStatus {
    LKS_VALID,
    LKS_EXPIRED,
    LKS_WRONG_MAC,
    LKS_READ_ERROR,
    LKS_REMOTE_ERROR;
}
