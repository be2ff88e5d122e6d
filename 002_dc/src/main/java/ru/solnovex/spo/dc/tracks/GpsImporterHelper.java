/*
 * Pulls a media file's GPS track from the device and stores it point by point. importTracks acts
 * only when the file's GPS state code equals the success code: it builds the device's "tracks" URL
 * from the request's path, fetches a GpsTrackDto, and passes a non-empty track to saveTrack.
 * saveTrack turns each PointDto into a TrackPoint tied to the file's id and saves it.
 */
package ru.solnovex.spo.dc.tracks;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.GpsTrackDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.PointDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.model.TrackPoint;
import ru.solnovex.spo.dc.crm.service.PointControlService;
import ru.solnovex.spo.dc.enums.FileGpsState;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;

@Component
public class GpsImporterHelper {

    private static final Logger log = LoggerFactory.getLogger(GpsImporterHelper.class);

    private final DeviceUrlMaker deviceUrlMaker;
    private final PointControlService pointControlService;
    private final RequestSenderHelper requestSenderHelper;

    public GpsImporterHelper(final DeviceUrlMaker deviceUrlMaker,
                             final PointControlService pointControlService,
                             final RequestSenderHelper requestSenderHelper) {
        this.deviceUrlMaker = deviceUrlMaker;
        this.pointControlService = pointControlService;
        this.requestSenderHelper = requestSenderHelper;
    }

    public void importTracks(MediaFile mediaFile, FileUuidRequestDto fileUuidRequestDto) {
        if(FileGpsState.STATE_SUCCESS.getCode() == mediaFile.getGpsTrackState()){
            String url = deviceUrlMaker.bakeUrl(fileUuidRequestDto, fileUuidRequestDto.getPath(), "tracks");
            ResponseEntity<GpsTrackDto> response = requestSenderHelper.sendRequestGetTracks(url, fileUuidRequestDto);
            GpsTrackDto gpsTrackDto = response.getBody();
            // A missing body or an empty track only logs a warning; nothing is saved and no error
            // reaches the caller.
            if(null != gpsTrackDto && !gpsTrackDto.getTrack().isEmpty()){
                saveTrack(mediaFile, gpsTrackDto);
            }else {
                log.warn("Not found tracks of mediafile {}", mediaFile.getUuid());
            }
        }
    }

    public void saveTrack(MediaFile mediaFile, GpsTrackDto gpsTrackDto) {
        gpsTrackDto.getTrack()
                .stream()
                .forEach(point -> {
                    try{
                        pointControlService.save(getTrackPoint(mediaFile, point));
                    } catch (Exception ex){
                        log.error(ex.toString(), ex);
                    }
                });
    }

    private TrackPoint getTrackPoint(MediaFile mediaFile, PointDto pointDto) {
        return new TrackPoint()
                .setCourse(pointDto.getCourse())
                .setFileId(mediaFile.getId())
                .setLat(pointDto.getLat())
                .setLng(pointDto.getLng())
                .setSpeed(pointDto.getSpeed())
                .setValid(pointDto.getValid())
                .setTs(new Timestamp(pointDto.getTs()));

    }
}
