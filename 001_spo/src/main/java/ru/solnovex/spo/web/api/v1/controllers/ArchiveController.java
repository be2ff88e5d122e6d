/*
 * Serves the archive REST endpoints, each open only to the administrator, senior analyst and
 * analyst roles, by handing work to injected services. Importance changes go file by file to
 * FileControlService, and list queries are wrapped in a ClosedV1FilteredMetadataRequestDto and
 * answered by MetadataDtoHelper. A track request first resolves the path UUID to the file's
 * numeric id, then loads that file's points through PointControlService, passes them through
 * GpsFilter and maps the survivors to PointDto. Export calls ArchiveService and turns its two
 * checked failures into status codes. The controller keeps no mutable state; its collaborators
 * arrive through the constructor.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1FilteredMetadataRequestDto;
import ru.solnovex.spo.closed.api.v1.dto.ListMetadataDto;
import ru.solnovex.spo.closed.api.v1.dto.toolbox.MetadataDtoHelper;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.crm.service.PointControlService;
import ru.solnovex.spo.exceptions.FileNotFoundException;
import ru.solnovex.spo.exceptions.OperationFailedException;
import ru.solnovex.spo.gps.GpsFilter;
import ru.solnovex.spo.services.ArchiveService;
import ru.solnovex.spo.web.api.v1.dto.GpsTrackDto;
import ru.solnovex.spo.web.api.v1.dto.ImportanceDto;
import ru.solnovex.spo.web.api.v1.dto.PointDto;
import ru.solnovex.spo.web.api.v1.dto.requests.GetArchiveDataRequestDto;
import ru.solnovex.spo.web.api.v1.dto.requests.SetImportanceDto;

@RestController
@Tag(name = "Операции с файлами")
@RequestMapping("/spo-web/api/v1/archive")
public class ArchiveController {
    private static final Logger log = LoggerFactory.getLogger(ArchiveController.class);
    private final GpsFilter gpsFilter;
    private final ArchiveService archiveService;
    private final MetadataDtoHelper metadataDtoHelper;
    private final FileControlService fileControlService;
    private final PointControlService pointControlService;
    // Track points are loaded without a practical limit
    private final Integer limit = Integer.MAX_VALUE;

    /**
     * Updates are sent one per file in request order, and this method does not undo earlier
     * updates when a later one throws. Any exception, including one from a null file list, is
     * logged and becomes a bare 500.
     */
    @PostMapping("/importance")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Изменение флага важности файлов")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<HttpStatus> setImportance(@RequestBody SetImportanceDto request) {
        try {
            for (ImportanceDto importanceDto : request.getFiles()) {
                fileControlService.setImportance(importanceDto.getUuid(), importanceDto.getImportance());
            }
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @PostMapping
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение списка файлов")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<ListMetadataDto> findArchiveData(@RequestBody GetArchiveDataRequestDto request) {
        // No error handling here, so anything thrown while building or running the query goes to
        // Spring's own exception handling instead of a chosen status.
        return ResponseEntity.ok(metadataDtoHelper.getListMetadataDto(new ClosedV1FilteredMetadataRequestDto(request)));
    }

    @GetMapping("/{uuid}/tracks")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение GPS трека файла")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<GpsTrackDto> getGpsTrack(@PathVariable String uuid) {
        // UUID.fromString rejects a malformed path value with IllegalArgumentException, which is
        // not caught here. The looked-up file's internal id, not the UUID, is what the point query
        // needs.
        return ResponseEntity.ok(new GpsTrackDto(getFilteredPoints(fileControlService.findByUuid(UUID.fromString(uuid)).getId())));
    }

    @PostMapping("/export/{uuid}")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Запись файла на внешний диск")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<HttpStatus> uploadFile(@PathVariable String uuid) {
        try {
            archiveService.exportToFlash(uuid);
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (FileNotFoundException ignored) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } catch (OperationFailedException ignored) {
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Points are fetched with the unlimited cap, filtered as a whole list, then mapped one-to-one
     * in the filter's output order, so the response holds exactly the points GpsFilter keeps.
     */
    private List<PointDto> getFilteredPoints(Long id) {
        return gpsFilter.filterTracks(pointControlService.findByFileId(id, limit))
                .stream().map(PointDto::new).collect(Collectors.toList());
    }

    /**
     * Spring supplies every collaborator here; the fields are final and are never reassigned.
     */
    public ArchiveController(final GpsFilter gpsFilter, final ArchiveService archiveService, final MetadataDtoHelper metadataDtoHelper, final FileControlService fileControlService, final PointControlService pointControlService) {
        this.gpsFilter = gpsFilter;
        this.archiveService = archiveService;
        this.metadataDtoHelper = metadataDtoHelper;
        this.fileControlService = fileControlService;
        this.pointControlService = pointControlService;
    }
}
