/*
 * Immutable host, port and ssl flag held together as one value.
 */
package ru.solnovex.spo.dc.licensing.primitives;

public record LicenseEndpoint(String host, int port, boolean ssl) {
}
