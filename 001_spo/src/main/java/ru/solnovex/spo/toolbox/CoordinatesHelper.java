/*
 * Geographic helpers: a haversine great-circle distance in metres between two points, and a
 * latitude/longitude bounding box around a coordinate, sized by the configured search radius.
 */
package ru.solnovex.spo.toolbox;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.crm.model.Point;
import ru.solnovex.spo.primitives.Coordinates;

@Component
public class CoordinatesHelper {

    public double distanceFrom(Point start, Point end) {
        // WGS-84 equatorial radius in metres, so the result is in metres.
        double earthRadius = 6378137.0;
        double dLat = (end.getLat() - start.getLat()) * Math.PI / 180.0;
        double dLng = (end.getLon() - start.getLon()) * Math.PI / 180.0;
        double a = sin(dLat / 2) * sin(dLat / 2) + cos(start.getLat() * Math.PI / 180.0) * cos(end.getLat() * Math.PI / 180.0)
                * sin(dLng / 2) * sin(dLng / 2);
        // c is the central angle in radians, and multiplying it by the radius gives the arc
        // length.
        double c = 2 * atan2(sqrt(a), sqrt(1 - a));
        double d = earthRadius * c;

        return d;
    }

    public List<Double> getCorrectCoord(Coordinates coord) {
        List<Double> list = new ArrayList<Double>();
        double latitude = coord.getLat();
        double longitude = coord.getLon();
        // приведем заданный нами радиус поиска (в метрах) к достаточно точным координатам
        double sLat = (StaticConfig.SEARCH_RADIUS * 2.23965e-5);
        double sLon = (StaticConfig.SEARCH_RADIUS * 1.1239e-5);

        // The list order is fixed: minimum latitude, maximum latitude, minimum longitude, maximum
        // longitude.
        list.add(latitude - sLat);
        list.add(latitude + sLat);
        list.add(longitude - sLon);
        list.add(longitude + sLon);
        return list;
    }
}
