/*
 * Cleans and smooths a GPS track: tracks over 20 points lose implausible points, judged against
 * the last kept point, and if more than 120 points remain their coordinates become a moving
 * average with window 6. Smoothing writes into the TrackPoint objects themselves, so the caller's
 * points change even though a new list is returned.
 */
package ru.solnovex.spo.dc.tracks;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.util.Pair;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.TrackPoint;

@Component
public class GpsFilter {

    private static final int MAX_POINTS_FOR_CLEANING = 20;
    private static final int MAX_POINTS_FOR_SMOOTHING = 120;

    private final CoordinatesHelper coordinatesHelper;

    public GpsFilter(final CoordinatesHelper coordinatesHelper) {
        this.coordinatesHelper = coordinatesHelper;
    }

    public List<TrackPoint> filterTracks(List<TrackPoint> tracks) {

        List<TrackPoint> filtered = new ArrayList<>();

        if(tracks.size() > MAX_POINTS_FOR_CLEANING){
            filtered.addAll(clearBadTracks(tracks));
        } else {
            filtered.addAll(tracks);
        }
        if(filtered.size() > MAX_POINTS_FOR_SMOOTHING){
            return smoothTracks(filtered, 6);
        } else {
            return filtered;
        }

    }


    private List<TrackPoint> clearBadTracks(List<TrackPoint> track){

        List<TrackPoint> filtered = new ArrayList<>();

        // Rejected points never become prevPoint, so each point is checked against the last kept
        // one; the first point is always kept.
        TrackPoint prevPoint = null;
        for(TrackPoint current : track){
            if(null != prevPoint){
                if(isTrashTrack(current, prevPoint)){
                    continue;
                }
            }
            prevPoint = current;
            filtered.add(current);
        }

        return filtered;
    }

    private boolean isTrashTrack(TrackPoint current, TrackPoint prevPoint) {

        long deltaTs = (current.getTs().getTime() - prevPoint.getTs().getTime())/1000;
        double distance = coordinatesHelper.distanceFrom(current, prevPoint);

        // The time gap is truncated to whole seconds; a point is dropped if it jumps more than 150
        // distance units in under 5 seconds, or moves less than 7 after more than 6 seconds.
        if(
                (deltaTs < 5 && distance > 150 )
                        ||
                        (deltaTs > 6 && distance < 7 )
        ){
            return true;
        } else {
            return false;
        }

    }


    private List<TrackPoint> smoothTracks(final List<TrackPoint> tracks, final int window) {

        int shiftSample = window/2;
        int length = tracks.size();

        // Index 0 is never changed, and earlier points are already smoothed when later averages
        // read them. The window is centred on i and shrinks at both ends: for length 130, i=2
        // averages 0..4, i=60 averages 57..63 and i=128 averages 127..129.
        for(int i=1; i<length; i++){

            int start;
            int end;
            int count;

            if(i < shiftSample){
                start=0;
                end=2*i;
                count=(end+1);
            }
            else if(i+shiftSample>length-1){
                start=i-length+i+1;
                end=length-1;
                count=(end-start+1);
            }
            else {
                start=i-shiftSample;
                end=i+shiftSample;
                count=window+1;
            }

            Pair avgPoint = getAverage(tracks, start, end, count);
            tracks.get(i).setLat((Double)avgPoint.getFirst()).setLng((Double) avgPoint.getSecond());

        }
        return tracks;
    }

    private Pair getAverage(final List<TrackPoint> tracks, final int start, final int end, final int count) {

        double lng = 0;
        double lat = 0;

        for(int i=start; i<=end; i++){
            TrackPoint point = tracks.get(i);
            lng += point.getLng();
            lat += point.getLat();
        }

        return Pair.of(lat/count, lng/count);
    }

}
