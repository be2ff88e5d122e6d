/*
 * Serves stored files to a remote caller over POST: the root endpoint returns one byte range of a
 * file as 206 Partial Content, and /photo returns a whole file wrapped in a DTO. Both handlers
 * first look the file up by UUID through FileControlService. The ranged handler then reads through
 * FileSender using the file's own root, and the photo handler reads directly from disk under the
 * configured storage root. Each handler turns failures into a status code itself, so no exception
 * leaves the controller.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.ClosedPhotoDto;
import ru.solnovex.spo.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.closed.api.v1.dto.PhotoRequestDto;
import ru.solnovex.spo.closed.services.FileSender;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

@RestController
@Tag(name = "Контроллер выгрузки файлов")
@RequestMapping("/spo/closed/api/v1/file")
public class ClosedFileController {
    private static final Logger log = LoggerFactory.getLogger(ClosedFileController.class);

    /**
     * Read only by the photo handler, for the storage root that file paths are resolved against.
     */
    private final Config config;
    private final FileSender fileSender;
    private final FileControlService fileControlService;

    /**
     * Expects a Range header of the form "bytes=start-end" and a JSON body carrying the file UUID;
     * the end is clamped to the file's last byte, while the start is passed on as given.
     */
    @PostMapping
    @ResponseBody
    @Operation(description = "Выгрузка файлов на ЦОД")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
    public ResponseEntity<ByteArrayResource> getFileByPart(@RequestBody FileUuidRequestDto fileUuidRequestDto,
                                                           @RequestHeader HttpHeaders headers) {
        try {
            // A UUID string that does not parse throws IllegalArgumentException, which the generic
            // handler below turns into 500.
            CamFile file = fileControlService.findByUuid(UUID.fromString(fileUuidRequestDto.getFileUuid()));

            // Only the first Range value is used; with no Range header, get returns null and the
            // resulting exception ends the request with 500.
            String range = headers.get("range").get(0);
            // For "bytes=0-1023" this gives ["0", "1023"]; an open-ended "bytes=100-" gives a
            // single element, so reading ranges[1] throws and the response is 500.
            String[] ranges = range.replace("bytes=", "").split("-");
            long rangeStart = Long.parseLong(ranges[0]);
            long rangeEnd = Long.parseLong(ranges[1]);
            // Clamping keeps the range inside the file: with size 5000 and a requested end of
            // 9999, rangeEnd becomes 4999.
            if (rangeEnd >= file.getSize()) {
                rangeEnd = file.getSize() - 1;
            }
            HttpHeaders responseHttpHeaders = new HttpHeaders();
            // Content-Range tells the client which slice the body holds and the total size, for
            // the example above "bytes 0-4999/5000".
            responseHttpHeaders.put(HttpHeaders.CONTENT_RANGE, getContentRange(rangeStart, rangeEnd, file.getSize()));
            // Success is always 206, even when the range covers the whole file.
            return ResponseEntity
                    .status(HttpStatus.PARTIAL_CONTENT)
                    .headers(responseHttpHeaders)
                    .body(fileSender.writeToStream(file.getPath(), file.getRoot(), rangeStart, rangeEnd));
        } catch (FileNotFoundException ex) {
            log.error(ex.toString(), ex);
            // A missing file gets 404 with the FILE_NOT_FOUND code in the body, so the client can
            // tell it apart from other failures, which get an empty 500.
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.FILE_NOT_FOUND), HttpStatus.NOT_FOUND);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @PostMapping("/photo")
    @Operation(description = "Просмотр фото")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
    public ResponseEntity<ClosedPhotoDto> getPhoto(@RequestBody PhotoRequestDto photoRequestDto) {
        try {
            CamFile file = fileControlService.findByUuid(UUID.fromString(photoRequestDto.getUuid()));
            // Reads the whole file into memory at once; the path joins the configured storage
            // root, a separator and the file's stored path, unlike the ranged handler, which
            // passes the file's own root.
            byte[] photo = Files.readAllBytes(Paths.get(config.getSettings().getStorageRoot(), File.separator, file.getPath()));
            return ResponseEntity.ok(new ClosedPhotoDto(photo));
        } catch (IOException e) {
            // Any I/O failure while reading, an absent file included, becomes an empty 404 and is
            // not logged.
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            log.error(e.toString(), e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

        /* -- PRIVATE SERVICE METHODS -- */

    private List<String> getContentRange(long rangeStart, long rangeEnd, long size) {
        // Built as a list because HttpHeaders.put takes a list of values for one header name.
        List<String> contentRange = new ArrayList<>();
        contentRange.add(new StringJoiner("").add("bytes")
                .add(" ").add(String.valueOf(rangeStart)).add("-")
                .add(String.valueOf(rangeEnd)).add("/")
                .add(String.valueOf(size)).toString());
        return contentRange;
    }


    /**
     * Dependencies arrive by constructor injection and are the only state, so concurrent requests
     * share just these beans.
     */
    public ClosedFileController(final Config config,
                                final FileSender fileSender,
                                final FileControlService fileControlService
    ) {
        this.config = config;
        this.fileSender = fileSender;
        this.fileControlService = fileControlService;
    }
}
