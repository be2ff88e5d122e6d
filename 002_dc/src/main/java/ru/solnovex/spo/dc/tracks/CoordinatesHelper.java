/*
 * Computes the haversine great-circle distance between two track points on a sphere of equatorial
 * Earth radius, and builds a latitude/longitude box around a coordinate whose half-widths scale
 * with a configured radius constant.
 */
package ru.solnovex.spo.dc.tracks;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.constants.Constants;
import ru.solnovex.spo.dc.crm.model.TrackPoint;

@Component
public class CoordinatesHelper {

    // equatorial Earth radius in meters
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Inputs are degrees and are converted to radians here; the result is in meters.
     */
    public double distanceFrom(TrackPoint start, TrackPoint end){

        double dLat  = ((end.getLat() - start.getLat()) * Math.PI / 180.0);
        double dLon = ((end.getLng() - start.getLng()) * Math.PI / 180.0);

        double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0) +
                Math.cos((start.getLat() * Math.PI / 180.0)) * Math.cos((end.getLat() * Math.PI / 180.0)) *
                        Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0) ;
        // c is the central angle in radians.
        double c = 2 * Math.atan2( Math.sqrt(a), Math.sqrt(1-a) );

        return EARTH_RADIUS * c;
    }


    public List<Double> getCorrectCoord(Coordinates coord){
        List<Double> list = new ArrayList<>();
        double latitude = coord.getLat();
        double longitude = coord.getLng();

        int radius = Constants.RADIUS;
        // Latitude and longitude get different per-unit multipliers, so the box is not square in
        // degrees.
        double shiftLat = 2.23965 * 0.00001*radius;
        double shiftLon = 1.1239 * 0.00001*radius;

        // The order is fixed (min latitude, max latitude, min longitude, max longitude), and
        // callers read it by position.
        list.add(latitude - shiftLat);
        list.add(latitude + shiftLat);
        list.add(longitude - shiftLon);
        list.add(longitude + shiftLon);

        return list;
    }
}
