/*
 * Serves GPS tracks for a media file identified by UUID, either from this node's own storage or by
 * forwarding the request to a connected device. A blank path means "this node": the file record is
 * looked up, and a file already marked as downloaded has its stored tracks returned directly.
 * Otherwise the path is built from the file's device MAC. The request is then forwarded through
 * DeviceUrlMaker and RequestSenderHelper. Failures are turned into HTTP responses rather than
 * rethrown.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.GpsTrackDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.toolbox.FileDtoHelper;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;

@RestController
@RequestMapping("/spo-dc/closed/api/v1/tracks")
@Tag(name = "Контроллер GPS-треков")
@RequiredArgsConstructor
public class ClosedTrackController {

    private final static Logger log = LoggerFactory.getLogger(ClosedTrackController.class);
    private final DeviceUrlMaker deviceUrlMaker;
    /**
     * Used both to load the file record and to read tracks that are already stored locally for a
     * downloaded file.
     */
    private final FileDtoHelper trackDtoHelper;
    private final RequestSenderHelper requestSenderHelper;

    @PostMapping
    @ResponseBody
    @Operation(summary = "Получение GPS трека файла")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
    })
    public ResponseEntity<GpsTrackDto> getGpsTrack(@RequestBody FileUuidRequestDto fileUuidRequestDto) {
        // Every exception from lookup, URL building or forwarding is mapped to a response here, so
        // callers always get an HTTP answer.
        try {
            String path = fileUuidRequestDto.getPath();
            UUID fileUuid = fileUuidRequestDto.getFileUuid();
            // A null path makes isBlank throw NullPointerException, which ends in the generic 500
            // branch below.
            if (path.isBlank()) {
                MediaFile mediaFile = trackDtoHelper.getFile(fileUuid);
                // A non-null downloaded value is taken to mean the tracks are held here, so no
                // device round trip is made.
                if (mediaFile.getDownloaded() != null) {
                    return ResponseEntity.ok(trackDtoHelper.getTracks(fileUuid));
                }
                // Routes the request to the device that owns the file, for example MAC "AA:BB"
                // gives path "AA:BB/".
                path = mediaFile.getDeviceMac() + "/";
            }
            // The "tracks" segment selects the device endpoint that the forwarded request targets.
            String url = deviceUrlMaker.bakeUrl(fileUuidRequestDto, path, "tracks");
            return requestSenderHelper.sendRequestGetTracks(url, fileUuidRequestDto);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
