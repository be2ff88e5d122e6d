/*
 * Spring REST controller with two POST endpoints under /spo-dc/closed/api/v1/file. One hands a
 * file export to FileDownloadHelper. The other returns photo bytes, read from local storage when
 * the file is already downloaded, or otherwise fetched from the connected device. Both endpoints
 * map failures the same way: a client HTTP error passes through with its own status and body, a
 * DeviceConnectionException becomes 405 with an ErrorMessageDto, and any other exception becomes
 * an empty 500. All collaborators come in through the constructor and are held in final fields.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedPhotoDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.PhotoRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.closed.service.FileDownloadHelper;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.system.SystemService;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;

@RestController
@Tag(name = "Контроллер для перенаправления запроса на загрузку файла")
@RequestMapping("/spo-dc/closed/api/v1/file")
public class MediaFileController {

    private static final Logger log = LoggerFactory.getLogger(MediaFileController.class);
    private final SystemService systemService;
    private final DeviceUrlMaker deviceUrlMaker;
    private final FileDownloadHelper fileDownloadHelper;
    private final RequestSenderHelper requestSenderHelper;
    private final FilesControlService filesControlService;
    private final SettingsControlServiceImpl settingsControlService;

    @PostMapping
    @ResponseBody
    @Operation(summary = "Загрузка файла")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
    })
    public ResponseEntity<ByteArrayResource> exportMediaFile(
            @RequestBody FileUuidRequestDto fileUuidRequestDto,
            @RequestHeader HttpHeaders headers) {
        try {
            // The helper builds the complete response, headers and body included, so this method
            // only translates failures into error responses.
            return fileDownloadHelper.exportByParts(fileUuidRequestDto, headers, null);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // A raw ResponseEntity lets a String body go out despite the ByteArrayResource type,
            // and the caller sees the downstream status unchanged, e.g. a 404 from the device
            // stays a 404.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            // An unreachable device is reported as 405, as the ApiResponse annotations document,
            // and the exception message is wrapped in ErrorMessageDto.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString());
            // Any other failure is logged and answered with a 500 that has no body.
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @PostMapping("/photo")
    @Operation(summary = "Просмотр фото")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
    })
    public ResponseEntity<ClosedPhotoDto> getPhoto(@RequestBody PhotoRequestDto requestDto) {
        try {
            String path = requestDto.getPath();
            // An empty or whitespace-only path means the photo is identified by uuid instead. A
            // null path throws here and ends in the generic 500 branch.
            if (path.isBlank()) {
                // A malformed uuid string makes UUID.fromString throw IllegalArgumentException,
                // which also ends as a 500.
                MediaFile mediaFile = filesControlService.findByUuid(UUID.fromString(requestDto.getUuid()));
                // A non-null downloaded value means a local copy exists, so the device is not
                // contacted.
                if (mediaFile.getDownloaded() != null) {
                    // The storage root, upload directory and stored relative path are joined, e.g.
                    // "/data", "upload" and "a.jpg" give /data/upload/a.jpg, and the whole file is
                    // read into memory.
                    byte[] photo = Files.readAllBytes(
                            Paths.get(settingsControlService.getSettings().getStorageRoot(), File.separator, systemService.getUpload(), File.separator, mediaFile.getPath())
                    );
                    return ResponseEntity.ok(new ClosedPhotoDto(photo));
                }

                // With no local copy, the device's MAC followed by a slash becomes the path for
                // the device request.
                path = mediaFile.getDeviceMac() + "/";
            }

            // The URL combines the request, the chosen path and the "file/photo" segment, and the
            // helper's response is returned unchanged.
            String url = deviceUrlMaker.bakeUrl(requestDto, path, "file/photo");
            return requestSenderHelper.sendRequestGetPhoto(url, requestDto);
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

    /**
     * Constructor injection supplies all six collaborators, so the final fields are set once and
     * never reassigned.
     */
    public MediaFileController(
            final SystemService systemService,
            final DeviceUrlMaker deviceUrlMaker,
            final FileDownloadHelper fileDownloadHelper,
            final RequestSenderHelper requestSenderHelper,
            final FilesControlService filesControlService,
            final SettingsControlServiceImpl settingsControlService
    ) {
        this.systemService = systemService;
        this.deviceUrlMaker = deviceUrlMaker;
        this.fileDownloadHelper = fileDownloadHelper;
        this.requestSenderHelper = requestSenderHelper;
        this.filesControlService = filesControlService;
        this.settingsControlService = settingsControlService;
    }

}
