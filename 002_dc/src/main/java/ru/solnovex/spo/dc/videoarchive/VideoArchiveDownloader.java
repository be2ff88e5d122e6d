/*
 * Downloads one media file from a device into local storage by UUID and records the result. handle
 * looks up the MediaFile record; if there is none, it fetches metadata from the device, saves a
 * new record and imports its GPS tracks. A file already marked as downloaded returns true at once.
 * Otherwise it frees disk space, creates the target file under the storage root and upload
 * directory, and appends the file to it in 1 MiB range requests. It then stores the path, root and
 * download time and raises a FILE_DOWNLOADED event. Any exception deletes the partial file, flags
 * the record with a download error and returns false. Prototype scope gives each injection point
 * its own instance.
 */
package ru.solnovex.spo.dc.videoarchive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Timestamp;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.events.Events;
import ru.solnovex.spo.dc.events.EventsFactory;
import ru.solnovex.spo.dc.storage.StorageCleanerImpl;
import ru.solnovex.spo.dc.system.SystemService;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.toolbox.RequestHelper;
import ru.solnovex.spo.dc.toolbox.Utils;
import ru.solnovex.spo.dc.tracks.GpsImporterHelper;

@Component
@Scope("prototype")
public class VideoArchiveDownloader {
    private static final Logger log = LoggerFactory.getLogger(VideoArchiveDownloader.class);
    private final Utils utils;
    private final SystemService systemService;
    private final RequestHelper requestHelper;
    private final EventsFactory eventsFactory;
    private final DeviceUrlMaker deviceUrlMaker;
    private final StorageCleanerImpl storageCleaner;
    private final GpsImporterHelper gpsImporterHelper;
    private final FilesControlService filesControlService;
    private final RequestSenderHelper requestSenderHelper;
    private final SettingsControlServiceImpl settingsControlServiceImpl;
    /**
     * Chunk size in bytes (1 MiB); each HTTP request asks for at most this many bytes.
     */
    private final static Long RANGE = 1048576L;

    public boolean handle(final FileUuidRequestDto fileUuidRequestDto) {
        // Stays null until the target file exists, so a failure before that point passes null to
        // deleteFile.
        Path newPath = null;
        MediaFile file = filesControlService.findByUuid(fileUuidRequestDto.getFileUuid());

        try {
            // Copied before setPath below replaces the path, so the track import gets the original
            // full path.
            final FileUuidRequestDto trackRequestDto = createTrackRequestDto(fileUuidRequestDto);
            // Splits the incoming path into the device and the device-side remainder; only the
            // remainder is sent to the device.
            final Pair<Device, String> pair = deviceUrlMaker.parsePath(fileUuidRequestDto.getPath());
            fileUuidRequestDto.setPath(pair.getRight());
            if (file == null) {
                final String url = deviceUrlMaker.makeDeviceUrl(pair.getLeft(), "metadata/uuid");

                final MetadataDto metadataDto = requestSenderHelper.sendRequestGetMetadataByUuid(url, fileUuidRequestDto).getBody();

                // The new record is keyed to the device's MAC address and saved before the
                // download, so it exists even if the download later fails.
                file = filesControlService.save(new MediaFile(metadataDto, pair.getLeft().getMac()));

                gpsImporterHelper.importTracks(file, trackRequestDto);
            }
            // A non-null download time marks an earlier completed download; no device request is
            // made.
            if (file.getDownloaded() != null) {
                return true;
            }
            // Without enough free space it returns false, without creating a file or setting the
            // error flag.
            if (!storageCleaner.tryToFreeDiskSpace(file.getSize())) {
                return false;
            }
            final String url = deviceUrlMaker.makeDeviceUrl(pair.getLeft(), "file");
            final String filePath = getFilePath(file);
            final String root = settingsControlServiceImpl.getSettings().getStorageRoot();
            // createNewFile does not truncate a file that already exists, and every chunk below is
            // appended.
            final Path path = createFile(root, filePath).toPath();
            newPath = path;
            Long startPosition = 0L;
            // Runs at least once, even for size 0. For size 2,500,000 the ranges run from start 0
            // to 1048576, then 1048576 to 2097152, then 2097152 to 2500000; startPosition becomes
            // 3145728, which is at least the size, so the loop ends after three requests.
            while (true) {
                downloadByParts(url, createHttpEntity(file, fileUuidRequestDto, startPosition), HttpMethod.POST, path);
                startPosition += RANGE;
                if (startPosition >= file.getSize())
                    break;
            }
            file.setPath(filePath);
            file.setRoot(root);
            // This timestamp is what the check on downloaded treats as a finished download on
            // later calls.
            file.setDownloaded(new Timestamp(System.currentTimeMillis()));
            filesControlService.save(file);

            createEventOnFileDownloaded(file);
            return true;
        }
        catch (Exception ex) {
            log.error(ex.toString(), ex);
            utils.deleteFile(newPath);
            // file is null only when the lookup found no record and the metadata fetch or save
            // failed.
            if(file != null) {
                file.setDownloadError(true);
                filesControlService.save(file);
            }
            return false;
        }
    }

    private Event createEventOnFileDownloaded(final MediaFile file) {
        return eventsFactory.createEvent(Events.FILE_DOWNLOADED, file);
    }

    private FileUuidRequestDto createTrackRequestDto(final FileUuidRequestDto fileUuidRequestDto) {
        return new FileUuidRequestDto()
                .setFileUuid(fileUuidRequestDto.getFileUuid())
                .setPath(fileUuidRequestDto.getPath());
    }

    private String getFilePath(final MediaFile file) {
        // The device name is prefixed unless the normalised remote path already contains it
        // anywhere as a substring. For example, device "cam1" and remote path "video/a.mp4" give
        // "cam1/video/a.mp4".
        final String remotePath = systemService.handleRemotePath(file.getRemotePath());
        final String deviceName = file.getDeviceName();
        return remotePath.contains(deviceName)
                ? remotePath : deviceName + "/" + remotePath;
    }

    private File createFile(final String root, final String filePath) throws IOException{
        final Path newPath = makeFilePath(root, filePath);
        //создание всех директорий, если они не существуют
        Files.createDirectories(newPath.getParent());
        final File f = new File(newPath.toString());
        f.createNewFile();
        return f;
    }

    private HttpEntity<FileUuidRequestDto> createHttpEntity(
            final MediaFile file,
            final FileUuidRequestDto fileUuidRequestDto,
            Long startPosition) {
        // The caller's value is kept as the range start; reassigning the parameter below only
        // changes the local copy. For size 2,500,000 and start 2,097,152, the remaining 402,848
        // bytes are at most RANGE, so the end becomes 2,500,000.
        final Long finalStartPosition = startPosition;
        if (file.getSize() - startPosition > RANGE) {
            startPosition = startPosition + RANGE;
        } else {
            startPosition = file.getSize();
        }
        // The start and end are handed to createRequestHeaders, which builds the range headers;
        // the DTO travels as the POST body.
        return new HttpEntity<>(fileUuidRequestDto, requestHelper.createRequestHeaders(finalStartPosition, startPosition));
    }

    private void downloadByParts(final String url, final HttpEntity httpEntity, final HttpMethod httpMethod, final Path filePath) {
        //полученная часть дописывается в конец файла
        final RestTemplate restTemplate = requestSenderHelper.getRestTemplate();
        final RequestCallback requestCallback = restTemplate.httpEntityCallback(httpEntity, StreamingResponseBody.class);
        // Each response body is read fully into memory and then appended, so the chunks must
        // arrive in order, one call after another.
        ResponseExtractor<Void> responseExtractor = response -> {
            Files.write(filePath, response.getBody().readAllBytes(), StandardOpenOption.APPEND);
            return null;
        };
        restTemplate.execute(url, httpMethod, requestCallback, responseExtractor);
    }

    private Path makeFilePath(String root, String fileName) {
        // The upload subdirectory from SystemService always sits between the storage root and the
        // relative file path.
        return Paths.get(root, systemService.getUpload(), fileName);
    }

    public VideoArchiveDownloader(final Utils utils,
                                  final SystemService systemService,
                                  final RequestHelper requestHelper,
                                  final EventsFactory eventsFactory,
                                  final DeviceUrlMaker deviceUrlMaker,
                                  final StorageCleanerImpl storageCleaner,
                                  final GpsImporterHelper gpsImporterHelper,
                                  final FilesControlService filesControlService,
                                  final RequestSenderHelper requestSenderHelper,
                                  final SettingsControlServiceImpl settingsControlServiceImpl) {
        this.utils = utils;
        this.systemService = systemService;
        this.requestHelper = requestHelper;
        this.eventsFactory = eventsFactory;
        this.deviceUrlMaker = deviceUrlMaker;
        this.storageCleaner = storageCleaner;
        this.gpsImporterHelper = gpsImporterHelper;
        this.filesControlService = filesControlService;
        this.requestSenderHelper = requestSenderHelper;
        this.settingsControlServiceImpl = settingsControlServiceImpl;
    }
}
