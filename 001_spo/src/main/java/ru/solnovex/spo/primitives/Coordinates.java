/*
 * Immutable latitude and longitude pair with getters and an all-fields constructor.
 */
package ru.solnovex.spo.primitives;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Coordinates {
    private final double lat;
    private final double lon;
}
