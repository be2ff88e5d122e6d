package ru.solnovex.spo.gps;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.Point;
import ru.solnovex.spo.toolbox.CoordinatesHelper;

/**
 * Filter helper for GPS track points
 */
@Component
@RequiredArgsConstructor
public class GpsFilter {

    /**
     * Point count above which bad points are removed (see #clearBadTracks())
     */
    static final int MAX_POINTS_FOR_CLEANING = 20;

    /**
     * Point count above which smoothing is applied (see #smoothTracks())
     */
    static final int MAX_POINTS_FOR_SMOOTHING = 120;

    private final CoordinatesHelper coordinatesHelper;

    /**
     * Filter GPS track points
     */
    public List<Point> filterTracks(final List<Point> tracks) {
        ArrayList<Point> filtered = new ArrayList<>();
        if (tracks.size() > MAX_POINTS_FOR_CLEANING) {
            filtered.addAll(clearBadTracks(tracks));
        } else {
            filtered.addAll(tracks);
        }
        // Checked on the cleaned size, since removing points can bring a long track back under the
        // smoothing limit.
        if (filtered.size() > MAX_POINTS_FOR_SMOOTHING) {
            return smoothTracks(filtered, 6);
        }
        return filtered;
    }

    /**
     * Phantom GPS points removal: a point is dropped if it jumps far from the previous kept point
     * within a short time, or barely moves after a long time.
     *
     * @param track is a tracks to clear points from
     * @return cleared list
     */
    private List<Point> clearBadTracks(final List<Point> track) {
        ArrayList<Point> filtered = new ArrayList<>();
        Point prevPoint = null;
        for (Point current : track) {
            if (null != prevPoint) {
                if (isTrashTrack(current, prevPoint)) {
                    continue;
                }
            }
            // Only kept points become the reference, so a dropped jump does not affect the check
            // on the next point.
            prevPoint = current;
            filtered.add(current);
        }
        return filtered;
    }

    private boolean isTrashTrack(Point current, Point prevPoint) {
        // Integer division truncates: 5999 ms gives 5 s. At exactly 5 or 6 s neither rule applies,
        // so the point is always kept.
        final long deltaTs = (current.getTs().getTime() - prevPoint.getTs().getTime()) / 1000;
        final double distance = coordinatesHelper.distanceFrom(current, prevPoint);
        if ((deltaTs < 5 && distance > 150) || (deltaTs > 6 && distance < 7)) {
            return true;
        }
        return false;
    }

    /**
     * Sliding Window Mean Smoothing algorithm. It scan GPS point list by sliding window and smooth
     * each point by it's neighbours.
     *
     * @param tracks is a tracks to smooth
     * @param  window is sliding window size
     * @return smoothed list
     */
    private List<Point> smoothTracks(final List<Point> tracks, final int window) {
        final int shiftSample = window / 2;
        final int length = tracks.size();
        final List<Pair<Double, Double>> averages = new ArrayList<>();

        // Index 0 is never smoothed. All averages are taken from the unmodified coordinates before
        // the write-back loop changes any point.
        for (int i = 1; i < length; i++) {
            int start, end, count;
            if (i < shiftSample) {
                start = 0;
                // Near the start the window shrinks but stays centred: i=2 averages points 0..4,
                // count 5.
                end = 2 * i;
                count = end + 1;
            } else if (i + shiftSample > length - 1) {
                // This equals i - (length-1-i), which keeps the window centred: with length 10 and
                // i=8, points 7..9 are averaged.
                start = i - length + i + 1;
                end = length - 1;
                count = end - start + 1;
            } else {
                start = i - shiftSample;
                end = i + shiftSample;
                // With window 6 this averages i-3..i+3, which is 7 points.
                count = window + 1;
            }
            averages.add(getAverage(tracks, start, end, count));
        }
        for (int i = 1; i < length; i++) {
            Pair<Double, Double> pair = averages.get(i - 1);
            tracks.get(i).setLat(pair.getFirst()).setLon(pair.getSecond());
        }
        return tracks;
    }

    private Pair getAverage(final List<Point> tracks, final int start, final int end, final int count) {
        double lng = 0, lat = 0;
        for (int i = start; i <= end; i++) {
            Point point = tracks.get(i);
            lng += point.getLon();
            lat += point.getLat();
        }
        // The pair is (lat, lon), matching getFirst/getSecond at the write-back.
        return Pair.of(lat / count, lng / count);
    }
}
