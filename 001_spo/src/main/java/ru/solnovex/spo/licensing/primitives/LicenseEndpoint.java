/*
 * Immutable license server address; @Value adds getters, equality and an all-arguments
 * constructor.
 */
package ru.solnovex.spo.licensing.primitives;

import lombok.Value;

@Value
public class LicenseEndpoint {
    String host;
    int port;
    boolean ssl;
}
