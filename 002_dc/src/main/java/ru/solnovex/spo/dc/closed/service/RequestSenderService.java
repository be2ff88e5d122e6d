/*
 * Polls each connected terminal device for new file metadata and for deletions, and mirrors both
 * into the local file store. sendMetadataRequest runs only while the system is working and the
 * license is valid. For each device in the scheduler's connection map, it requests metadata since
 * the last stored time and saves unseen files with their GPS tracks. It then requests deletions
 * since the last deletion time and marks or detaches the matching files. Two static maps keyed by
 * device id, seeded from the database by loadCache, hold these window starts, and the HTTP status
 * of each response is written to the shared status holder.
 */
package ru.solnovex.spo.dc.closed.service;

import java.sql.Timestamp;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.closed.api.v1.dto.DeletedFileDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.DeletedFilesDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataWithTracksDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.enums.ConnectionStatus;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.enums.DeviceType;
import ru.solnovex.spo.dc.enums.SystemStatus;
import ru.solnovex.spo.dc.licensing.LocalLicenseBean;
import ru.solnovex.spo.dc.scheduled.DeviceConnectionScheduler;
import ru.solnovex.spo.dc.system.StatusHolder;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.tracks.GpsImporterHelper;

@Service
public class RequestSenderService {

    private static final Logger log = LoggerFactory.getLogger(RequestSenderService.class);

    private final StatusHolder statusHolder;
    private final DeviceUrlMaker deviceUrlMaker;
    private final LocalLicenseBean localLicenseBean;
    private final GpsImporterHelper gpsImporterHelper;
    private final RequestSenderHelper requestSenderHelper;
    private final FilesControlService filesControlService;
    private final DevicesControlService devicesControlService;
    private final DeviceConnectionScheduler deviceConnectionScheduler;

    // Per device id: time of the newest stored file and of the newest deletion already received
    private static final Map<Long, Long> startDates = new ConcurrentHashMap<>();
    /**
     * Static, so every instance shares the windows; each map entry moves forward only after a
     * batch completes without any exception.
     */
    private static final Map<Long, Long> lastDeletionDates = new ConcurrentHashMap<>();

    /**
     * Runs once after construction and reads, per device, the newest stored and deleted timestamps
     * by MAC; a device with no such rows gets no entry, so its first request is sent with a null
     * from value.
     */
    @PostConstruct
    public void loadCache() {
        devicesControlService.findAll().forEach(device -> {
            Timestamp ts = filesControlService.findLastStoredTimeByMac(device.getMac());
            if (ts != null) {
                startDates.put(device.getId(), ts.getTime());
            }
            Timestamp deletedTime = filesControlService.findLastDeletedTimeByMac(device.getMac());
            if (deletedTime != null) {
                lastDeletionDates.put(device.getId(), deletedTime.getTime());
            }
        });
    }

    /**
     * Devices that are not found, are not terminals or are not CONNECTED are skipped. Files are
     * requested before deletions for each device, so a file fetched in this pass already exists
     * locally when its deletion is looked up.
     */
    public void sendMetadataRequest() {
        if (canSendMetadataRequest()) {
            for (Map.Entry<Long, Long> entry : DeviceConnectionScheduler.getConnections().entrySet()) {
                Device device = devicesControlService.findById(entry.getKey());
                if (device != null && device.getType() == DeviceType.terminal &&
                        device.getStatus() == DeviceStatus.CONNECTED) {

                    MetadataRequestDto metadataRequestDto = createMetadataRequestDto(device);
                    handleMetadataResponse(device, metadataRequestDto);

                    MetadataRequestDto metadataDeletionRequestDto = createMetadataDeletionRequestDto(device);
                    handleDeletedFilesResponse(device, metadataDeletionRequestDto);
                }
            }
        }
    }

    /**
     * Both conditions must hold, otherwise no device is contacted in this pass.
     */
    private boolean canSendMetadataRequest() {
        return statusHolder.getSystemStatus() == SystemStatus.WORKING && localLicenseBean.isLicenseValid();
    }

    /**
     * The window runs from the device's cached last stored time, or null if none is cached, up to
     * the current time; the path is the device name followed by a slash.
     */
    private MetadataRequestDto createMetadataRequestDto(Device device) {
        return new MetadataRequestDto()
                .setTo(getEndTime())
                .setFrom(getStartTime(device))
                .setPath(device.getName() + "/");
    }

    /**
     * Same shape as the file request, but the window starts at the last deletion time received for
     * the device.
     */
    private MetadataRequestDto createMetadataDeletionRequestDto(Device device) {
        return new MetadataRequestDto()
                .setTo(getEndTime())
                .setFrom(getDeletionTime(device))
                .setPath(device.getName() + "/");
    }

    /**
     * The connection status is set from the HTTP status before the body is checked, so an empty or
     * bodiless response still updates it. The cached start for the device advances only when the
     * save returns a non-null time.
     */
    private void handleMetadataResponse(Device device, MetadataRequestDto metadataRequestDto) {
        ResponseEntity<MetadataWithTracksDto> responseEntity = getMetadata(device, metadataRequestDto);
        HttpStatus httpStatus = responseEntity.getStatusCode();
        statusHolder.setConnectionStatus(ConnectionStatus.getByHttpStatus(httpStatus));
        MetadataWithTracksDto metadataWithTracksDto = responseEntity.getBody();
        if (metadataWithTracksDto != null && !metadataWithTracksDto.getMetadata().isEmpty()) {
            Long startTime = saveFilesAndTracks(metadataWithTracksDto);
            if (startTime != null) {
                startDates.put(device.getId(), startTime);
            }
        }
    }

    /**
     * Returns the newest stored time across all entries, or null if any entry threw. On null the
     * window stays where it was, so the whole batch is requested again next pass. For example,
     * stored times 1000, 3000 and 2000 return 3000.
     */
    private Long saveFilesAndTracks(MetadataWithTracksDto metadataWithTracksDto) {
        Long startTime = null;
        boolean failed = false;
        for (MetadataDto metadataDto : metadataWithTracksDto.getMetadata()) {
            try {
                MediaFile file = new MediaFile(metadataDto, metadataDto.getDeviceMac());
                long time = file.getStored().getTime();
                // A file whose UUID is already stored is not saved again, which makes an
                // overlapping re-fetch harmless; its time still counts toward the new window
                // start.
                if (filesControlService.findByUuid(file.getUuid()) == null) {
                    MediaFile mediaFile = filesControlService.save(file);
                    // The track is looked up in the response's track map by the saved file's UUID
                    // as a string.
                    gpsImporterHelper.saveTrack(mediaFile, metadataWithTracksDto.getTracks().get(mediaFile.getUuid().toString()));
                }

                if (startTime == null || startTime < time) {
                    startTime = time;
                }
            } catch (Exception ex) {
                log.error(ex.toString(), ex);
                failed = true;
            }
        }
        return failed ? null : startTime;
    }

    /**
     * Mirrors handleMetadataResponse for the deletion window, advancing lastDeletionDates only on
     * a non-null result.
     */
    private void handleDeletedFilesResponse(Device device, MetadataRequestDto metadataRequestDto) {
        ResponseEntity<DeletedFilesDto> responseEntity = getDeletedFiles(device, metadataRequestDto);
        HttpStatus httpStatus = responseEntity.getStatusCode();
        statusHolder.setConnectionStatus(ConnectionStatus.getByHttpStatus(httpStatus));
        DeletedFilesDto deletedFilesDto = responseEntity.getBody();
        if (deletedFilesDto != null && !deletedFilesDto.getDeletedFiles().isEmpty()) {
            Long startTime = deleteFiles(deletedFilesDto);
            if (startTime != null) {
                lastDeletionDates.put(device.getId(), startTime);
            }
        }
    }

    /**
     * Unknown UUIDs are ignored. A file that has not been downloaded is marked deleted with the
     * device's deletion time. A downloaded file keeps its record but loses its remote path. Only
     * the first case feeds the returned time, so a batch of only downloaded files returns null and
     * leaves the window unchanged. For example, two undownloaded files deleted at 500 and 800
     * return 800.
     */
    private Long deleteFiles(DeletedFilesDto deletedFilesDto) {
        Long deletedTime = null;
        boolean failed = false;
        for (DeletedFileDto deletedFile : deletedFilesDto.getDeletedFiles()) {
            try {
                MediaFile mediaFile = filesControlService.findByUuid(UUID.fromString(deletedFile.getUuid()));
                if (mediaFile != null) {
                    if (mediaFile.getDownloaded() == null) {
                        Long time = deletedFile.getDeletedTime();
                        mediaFile.setDeletedTime(new Timestamp(time));
                        mediaFile.setDeleted(true);
                        filesControlService.save(mediaFile);
                        if (deletedTime == null || deletedTime < time) {
                            deletedTime = time;
                        }
                    } else {
                        mediaFile.setRemotePath(null);
                        filesControlService.save(mediaFile);
                    }
                }
            } catch (Exception ex) {
                log.error(ex.toString(), ex);
                failed = true;
            }
        }
        return failed ? null : deletedTime;
    }

    private Long getEndTime() {
        return System.currentTimeMillis();
    }

    /**
     * Gives null when the device has no cached entry, which leaves the request's from value unset.
     */
    private Long getStartTime(Device device) {
        if (startDates.containsKey(device.getId())) {
            return startDates.get(device.getId());
        }
        return null;
    }

    private Long getDeletionTime(Device device) {
        if (lastDeletionDates.containsKey(device.getId())) {
            return lastDeletionDates.get(device.getId());
        }
        return null;
    }

    /**
     * The device URL is built with the "metadata" suffix, and the deletion request uses
     * "metadata/deleted".
     */
    private ResponseEntity<MetadataWithTracksDto> getMetadata(Device device, MetadataRequestDto metadataRequestDto) {
        return requestSenderHelper.sendRequestGetMetadata(
                deviceUrlMaker.makeDeviceUrl(device, "metadata"),
                metadataRequestDto);
    }

    private ResponseEntity<DeletedFilesDto> getDeletedFiles(Device device, MetadataRequestDto metadataRequestDto) {
        return requestSenderHelper.sendRequestGetDeletedMetadata(
                deviceUrlMaker.makeDeviceUrl(device, "metadata/deleted"),
                metadataRequestDto);
    }

    public RequestSenderService(
            final StatusHolder statusHolder,
            final DeviceUrlMaker deviceUrlMaker,
            final LocalLicenseBean localLicenseBean,
            final GpsImporterHelper gpsImporterHelper,
            final RequestSenderHelper requestSenderHelper,
            final FilesControlService filesControlService,
            final DevicesControlService devicesControlService,
            final DeviceConnectionScheduler deviceConnectionScheduler
    ) {
        this.statusHolder = statusHolder;
        this.deviceUrlMaker = deviceUrlMaker;
        this.localLicenseBean = localLicenseBean;
        this.gpsImporterHelper = gpsImporterHelper;
        this.requestSenderHelper = requestSenderHelper;
        this.filesControlService = filesControlService;
        this.devicesControlService = devicesControlService;
        this.deviceConnectionScheduler = deviceConnectionScheduler;
    }
}
