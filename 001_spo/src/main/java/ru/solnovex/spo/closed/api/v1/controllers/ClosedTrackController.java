/*
 * Exposes a POST endpoint that returns the GPS track of a stored file. It resolves the file from
 * the UUID string in the request body, loads that file's points with a limit of Integer.MAX_VALUE,
 * runs them through GpsFilter, maps each kept point to a PointDto and wraps the list in a
 * GpsTrackDto. A FileNotFoundException raised along that path becomes an empty 404 response.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.closed.api.v1.dto.GpsTrackDto;
import ru.solnovex.spo.closed.api.v1.dto.PointDto;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.crm.service.PointControlService;
import ru.solnovex.spo.exceptions.FileNotFoundException;
import ru.solnovex.spo.gps.GpsFilter;

@Slf4j
@RestController
@RequiredArgsConstructor
@Tag(name = "Контроллер GPS-треков")
@RequestMapping("/spo/closed/api/v1/tracks")
public class ClosedTrackController {

    private final GpsFilter gpsFilter;
    private final FileControlService fileControlService;
    private final PointControlService pointControlService;
    /**
     * Passed as the point limit to findByFileId, so this controller requests the largest count an
     * int can hold for a file.
     */
    private final Integer limit = Integer.MAX_VALUE;

    @PostMapping
    @Operation(summary = "Получение GPS трека файла")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Файл не найден")
    })
    public ResponseEntity<GpsTrackDto> getGpsTrack(@RequestBody FileUuidRequestDto fileUuidRequestDto)
    {
        // Only FileNotFoundException is mapped here; a malformed UUID string makes UUID.fromString
        // throw IllegalArgumentException, which leaves this method unhandled.
        try {
            return ResponseEntity.ok(new GpsTrackDto(getFilteredPoints(UUID.fromString(fileUuidRequestDto.getFileUuid()))));
        } catch (FileNotFoundException ex) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    private List<PointDto> getFilteredPoints(UUID uuid)
    {
        // Steps run inside out: UUID to file record, file id to raw points, GpsFilter over the
        // whole list, then one PointDto per kept point, in filter order.
        return gpsFilter.filterTracks(pointControlService.findByFileId(fileControlService.findByUuid(uuid).getId(), limit))
                .stream()
                .map(PointDto::new)
                .collect(Collectors.toList());
    }
}
