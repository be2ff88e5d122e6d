/*
 * Exposes three REST endpoints under /spo-dc/web/api/v1/archive, and each one hands its work to
 * the metadata DTO helper. One sets importance flags on files, one returns a filtered list of file
 * metadata for the calling user, and one returns a file's GPS track. The listing endpoint first
 * resolves the authenticated principal's login to an active user, so the helper receives both the
 * filter and that user. The controller keeps no per-request state; it holds only the beans
 * injected through the constructor.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.UUID;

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

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedMetadataRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ListMetadataDto;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.web.api.v1.dto.GpsTrackDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.GetArchiveDataRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.SetImportanceRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.MetadatDtoHelper;

/**
 * Controller for rest queries processing.
 *
 */
@RestController
@Tag(name = "Операции с файлами")
@RequestMapping("/spo-dc/web/api/v1/archive")
public class ArchiveController {

    /**
     * Logger.
     */
    private static final Logger log = LoggerFactory.getLogger(ArchiveController.class);

    /**
     * Metadata DTO helper.
     */
    private final MetadatDtoHelper metadataDtoHelper;

    /**
     * Files control service.
     */
    private final FilesControlService filesControlService;

    /**
     * Users Control service bean.
     */
    private final UsersControlService usersControlService;



    /**
     * Set importance flags for files.
     *
     * @param setImportanceRequestDto request data
     * @return HttpStatus
     */
    @PostMapping("/importance")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Изменение флага важности файлов")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции"),
    })
    public ResponseEntity<HttpStatus> setImportance(@RequestBody final SetImportanceRequestDto setImportanceRequestDto) {
        // Any exception from the helper, checked or unchecked, is caught here, so the client gets
        // a bare 500 with no body instead of Spring's default error handling.
        try {
            this.metadataDtoHelper.setFlags(setImportanceRequestDto);
        } catch (Exception ex) {
            // The full stack trace is logged because the 500 response itself carries no detail
            // about the failure.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        // Reached only when setFlags returns normally; the response body is empty and the status
        // lives in the ResponseEntity.
        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * Find archive meta data by filter.
     *
     * @param getArchiveDataRequest request data.
     * @param principal current session principal
     * @return ResponseEntity<ListMetadataDto>
     */
    @PostMapping
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение списка файлов")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<ListMetadataDto> findArchiveData(
            @RequestBody final GetArchiveDataRequestDto getArchiveDataRequest,
            final Principal principal
    ) {
        // The principal's name serves as the login, and the user is looked up before the helper
        // runs so the listing can depend on who is asking. Unlike setImportance, nothing here is
        // caught, so any failure goes to Spring's normal exception handling.
        User user = usersControlService.findActiveUserByLogin(principal.getName());
        // The web request DTO is wrapped in a ClosedMetadataRequestDto before reaching the helper,
        // and the helper's result is returned unchanged with status 200.
        return ResponseEntity.ok(
                this.metadataDtoHelper.getListMetadataDto(
                        new ClosedMetadataRequestDto(getArchiveDataRequest),
                        user
                )
        );
    }

    /**
     * Filter GPS track by file uuid.
     *
     * @param uuid - uuid file
     * @return ResponseEntity<GpsTrackDto>
     */
    @GetMapping("/{uuid}/tracks")
    @Operation(summary = "Получение GPS трека файла")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<GpsTrackDto> getGpsTrack(@PathVariable final UUID uuid) {
        // Spring converts the path segment to a UUID before this method runs. The helper's
        // filtered points are wrapped in a GpsTrackDto and returned with status 200.
        return ResponseEntity.ok(new GpsTrackDto(metadataDtoHelper.getFilteredPoints(uuid)));
    }

    /**
     * Constructor.
     *
     * @param metadataDtoHelper bean
     * @param filesControlService bean
     * @param usersControlService bean
     */
    public ArchiveController(
            final MetadatDtoHelper metadataDtoHelper,
            final FilesControlService filesControlService,
            final UsersControlService usersControlService
    ) {
        // All three fields are final, so the constructor must assign each injected bean exactly
        // once.
        this.metadataDtoHelper = metadataDtoHelper;
        this.filesControlService = filesControlService;
        this.usersControlService = usersControlService;
    }
}
