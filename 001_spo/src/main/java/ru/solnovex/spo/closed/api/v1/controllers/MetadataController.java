/*
 * Exposes closed-API POST endpoints over file metadata: setting importance flags in bulk,
 * exporting metadata and deleted-file records for a period, filtered listing, and lookup of one
 * file by UUID. Reads go through MetadataDtoHelper and the importance write goes through
 * FileControlService. Both are injected through the constructor Lombok generates for the final
 * fields. Endpoints wrapped in try/catch log the exception and turn it into an empty 500 response.
 * The two period endpoints have no handler, so their exceptions reach Spring's own error handling.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1FilteredMetadataRequestDto;
import ru.solnovex.spo.closed.api.v1.dto.DeletedFilesDto;
import ru.solnovex.spo.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.closed.api.v1.dto.ListMetadataDto;
import ru.solnovex.spo.closed.api.v1.dto.MetadataDto;
import ru.solnovex.spo.closed.api.v1.dto.MetadataRequestDto;
import ru.solnovex.spo.closed.api.v1.dto.MetadataWithTracksDto;
import ru.solnovex.spo.closed.api.v1.dto.SetImportanceRemoteDto;
import ru.solnovex.spo.closed.api.v1.dto.toolbox.MetadataDtoHelper;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.web.api.v1.dto.ImportanceDto;
import ru.solnovex.spo.web.api.v1.dto.requests.SetImportanceDto;

@RestController
@Tag(name = "Контроллер метаданных файлов")
@RequestMapping("/spo/closed/api/v1/metadata")
@RequiredArgsConstructor
public class MetadataController {
    /**
     * Used only by the catch blocks, which pass the exception so its stack trace is logged as well
     * as its message.
     */
    private static final Logger log = LoggerFactory.getLogger(MetadataController.class);

    private final MetadataDtoHelper metadataDtoHelper;
    private final FileControlService fileControlService;

    @PostMapping("/importance")
    @Operation(description = "Удаленное изменение флага важности файлов")
    @ApiResponses({@ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
    public ResponseEntity<HttpStatus> setImportance(@RequestBody SetImportanceRemoteDto setImportanceRemoteDto) {
        try {
            SetImportanceDto dto = setImportanceRemoteDto.getRequest();
            // Files are updated one call at a time in request order. If any call throws, the loop
            // stops, the calls already made are not undone by this method, and the client gets
            // 500.
            for (ImportanceDto importanceDto : dto.getFiles()) {
                fileControlService.setImportance(importanceDto.getUuid(), importanceDto.getImportance());
            }
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<>(HttpStatus.OK);
    }

    @PostMapping()
    @Operation(description = "Выгрузка метаданных за период")
    @ApiResponse(responseCode = "200", description = "Успешное действие")

    public ResponseEntity<MetadataWithTracksDto> getMetadata(@RequestBody MetadataRequestDto metadataRequestDto) {
        // No try/catch here, so a helper failure is not turned into an empty 500 by this method,
        // unlike the filtered and UUID endpoints.
        return ResponseEntity.ok(metadataDtoHelper.getMetadata(metadataRequestDto));
    }

    @PostMapping("/deleted")
    @Operation(description = "Запрос удалённых метаданных за период")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<DeletedFilesDto> getMetadataDeletionInfo(@RequestBody MetadataRequestDto metadataRequestDto) {
        return ResponseEntity.ok(metadataDtoHelper.getDeletedFiles(metadataRequestDto));
    }

    @PostMapping("/filtered")
    @Operation(summary = "Получение метаданных подключенного устройства по фильтру")
    @ApiResponses({@ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
    public ResponseEntity<ListMetadataDto> getMetadataByFilter(
            @RequestBody ClosedV1FilteredMetadataRequestDto closedV1FilteredMetadataRequestDto) {

        try {
            // The filter object is passed to the helper unchanged. Any exception is logged and
            // answered with 500 and no body.
            return ResponseEntity.ok(metadataDtoHelper.getListMetadataDto(closedV1FilteredMetadataRequestDto));
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @PostMapping("/uuid")
    @Operation(description = "Получение метаданных файла по UUID")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<MetadataDto> getMetadataByUuid(@RequestBody FileUuidRequestDto fileUuidRequestDto) {
        try {
            // Only fileUuid is passed on; the path field of the request body is not read by this
            // endpoint.
            return ResponseEntity.ok(metadataDtoHelper.getMetadataDto(fileUuidRequestDto.getFileUuid()));
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
