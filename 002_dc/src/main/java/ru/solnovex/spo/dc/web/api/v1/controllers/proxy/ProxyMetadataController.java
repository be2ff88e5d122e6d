/*
 * Passes metadata, photo and file-streaming requests from analysts and administrators on to
 * connected devices, and starts local archive downloads. Handlers hand the remote calls to
 * RequestSenderHelper or FileDownloadHelper, with DeviceUrlMaker building target URLs where
 * needed. Failures become statuses: 405 for DeviceConnectionException and 500 for anything else
 * caught. The export, stream and photo endpoints first check LocalLicenseBean and answer 409 when
 * the local license is not valid. The filtered metadata endpoint also adds download state from
 * FilesControlService to the device's results.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers.proxy;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedMetadataRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedPhotoDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ListMetadataDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.PhotoRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.SetImportanceRemoteDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.closed.service.FileDownloadHelper;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.licensing.LocalLicenseBean;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.videoarchive.VideoArchiveDownloader;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

@RestController
@Tag(name = "Контроллер для перенаправления запроса на метаданные")
@RequestMapping("/spo-dc/web/api/v1/proxy/metadata")
public class ProxyMetadataController {
    private static final Logger log = LoggerFactory.getLogger(ProxyMetadataController.class);
    private final DeviceUrlMaker deviceUrlMaker;
    private final LocalLicenseBean localLicenseBean;
    private final FileDownloadHelper fileDownloadHelper;
    private final RequestSenderHelper requestSenderHelper;
    private final FilesControlService filesControlService;
    private final VideoArchiveDownloader videoArchiveDownloader;

    /**
     * Forwards an importance-flag change to the device at the DTO's path under
     * "metadata/importance" and returns the sender's response unchanged; this endpoint makes no
     * license check.
     */
    @PostMapping("/importance")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Удаленное изменение флага важности файлов")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<HttpStatus> setImportanceRemote(@RequestBody SetImportanceRemoteDto setImportanceRemoteDto) {
        try {
            String url = deviceUrlMaker.bakeUrl(setImportanceRemoteDto, setImportanceRemoteDto.getPath(),
                    "metadata/importance");
            return requestSenderHelper.sendSetImportanceRemoteRequest(url, setImportanceRemoteDto);
        } catch (DeviceConnectionException ex) {
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Fetches filtered metadata from a device and marks each entry with whether its file has
     * already been downloaded locally.
     */
    @PostMapping("/filtered")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение отфильтрованных метаданных терминала")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<ListMetadataDto> getDeviceFilteredMetadata(@RequestBody ClosedMetadataRequestDto metadataRequestDto,
                                                                     Principal principal) {
        try {
            ResponseEntity<ListMetadataDto> responseEntity =
                    requestSenderHelper.sendRequestGetFilteredMetadataProxy(metadataRequestDto, principal.getName());
            // A non-2xx upstream answer returns early with PROXY_ERROR and the upstream status, so
            // the enrichment below runs only on success.
            if (!responseEntity.getStatusCode().is2xxSuccessful()) {
                return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR), responseEntity.getStatusCode());
            }
            ListMetadataDto body = responseEntity.getBody();
            // A null body skips enrichment and goes back as an empty body with the upstream
            // status; a null metadata list would throw inside the loop and end as an empty 500.
            if (body != null)
                for (MetadataDto metadataDto : body.getMetadata()) {
                    // Each entry costs one lookup, so a page of 50 entries makes 50 calls to
                    // findByUuid.
                    MediaFile mediaFile = filesControlService.findByUuid(metadataDto.getUuid());
                    // The flag is true only when a local MediaFile exists for the UUID and its
                    // downloaded value is set; a known file with downloaded null gets false, and
                    // so does an unknown UUID.
                    boolean isDownloaded = mediaFile != null && mediaFile.getDownloaded() != null;
                    metadataDto.setDownloadFlag(isDownloaded);
                }
            // The same body object, changed in place, is returned with the upstream status.
            return new ResponseEntity<>(body, responseEntity.getStatusCode());
        } catch (DeviceConnectionException ex) {
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Starts a file download through VideoArchiveDownloader: 200 when handle returns true, and 500
     * with a message when it returns false.
     */
    @PostMapping("/export")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Загрузка файла с терминала")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<HttpStatus> exportFile(@RequestBody FileUuidRequestDto fileUuidRequestDto) {
        // The license check runs first, so an invalid license yields 409 before any download work
        // starts.
        if (!localLicenseBean.isLicenseValid()) {
            return new ResponseEntity(new ErrorMessageDto("Ошибка лицензии"), HttpStatus.CONFLICT);
        }
        // There is no try/catch here, so this method does not turn exceptions from handle into
        // statuses.
        if (videoArchiveDownloader.handle(fileUuidRequestDto)) {
            return new ResponseEntity<>(HttpStatus.OK);
        }

        return new ResponseEntity(new ErrorMessageDto("Не удалось загрузить файл"), HttpStatus.INTERNAL_SERVER_ERROR);

    }

    /**
     * Streams a device file named by the path and UUID URL segments, passing the incoming request
     * headers and the caller's login to FileDownloadHelper and returning its response directly.
     */
    @GetMapping("/stream/{path}/{uuid}")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Онлайн просмотр файла с терминала")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<ByteArrayResource> streamFile(@PathVariable String path, @PathVariable UUID uuid,
                                                        @RequestHeader HttpHeaders headers, Principal principal) {
        // The license is checked before the principal is read, so an invalid license answers 409
        // without touching the session.
        if (!localLicenseBean.isLicenseValid()) {
            return new ResponseEntity(new ErrorMessageDto("Ошибка лицензии"), HttpStatus.CONFLICT);
        }
        String login = principal.getName();
        try {
            return fileDownloadHelper.streamFile(headers, path, uuid, login);
        } catch (DeviceConnectionException ex) {
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // Unlike the other handlers, this one logs only the exception text, without the stack
            // trace.
            log.error(ex.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Fetches a photo through the sender and, like the license read, either rewraps a 2xx body
     * with its status or returns PROXY_ERROR with the upstream status.
     */
    @PostMapping("/photo")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Онлайн просмотр фото")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")})
    public ResponseEntity<ClosedPhotoDto> getPhoto(@RequestBody PhotoRequestDto requestDto, Principal principal) {
        if (!localLicenseBean.isLicenseValid()) {
            return new ResponseEntity(new ErrorMessageDto("Ошибка лицензии"), HttpStatus.CONFLICT);
        }
        try {
            ResponseEntity<ClosedPhotoDto> responseEntity =
                    requestSenderHelper.sendRequestGetPhotoProxy(principal.getName(), requestDto);
            if (responseEntity.getStatusCode().is2xxSuccessful()) {
                ClosedPhotoDto body = responseEntity.getBody();
                return new ResponseEntity<>(body, responseEntity.getStatusCode());
            }
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR), responseEntity.getStatusCode());
        } catch (DeviceConnectionException ex) {
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Constructor injection of all six collaborators, each held in a final field.
     */
    public ProxyMetadataController(final DeviceUrlMaker deviceUrlMaker, final LocalLicenseBean localLicenseBean,
                                   final FileDownloadHelper fileDownloadHelper, final RequestSenderHelper requestSenderHelper, final FilesControlService filesControlService, final VideoArchiveDownloader videoArchiveDownloader) {
        this.deviceUrlMaker = deviceUrlMaker;
        this.localLicenseBean = localLicenseBean;
        this.fileDownloadHelper = fileDownloadHelper;
        this.requestSenderHelper = requestSenderHelper;
        this.filesControlService = filesControlService;
        this.videoArchiveDownloader = videoArchiveDownloader;
    }
}
