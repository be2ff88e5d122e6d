/*
 * Plain latitude and longitude pair held as primitive doubles, so neither value can be null.
 */
package ru.solnovex.spo.dc.tracks;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Coordinates {
    private double lat;
    private double lng;
}
