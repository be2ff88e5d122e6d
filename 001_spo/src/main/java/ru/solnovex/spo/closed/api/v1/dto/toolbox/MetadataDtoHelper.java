/*
 * Builds the closed API's metadata responses from stored camera files. Each file is combined with
 * its owner user, a file type, the user's full name, the machine MAC address and the configured
 * instance name. Period queries pass the request's from/to bounds to the file service, using 0 for
 * a missing bound. The full-metadata query also attaches a filtered GPS track for each file, keyed
 * by the file UUID string. Deleted-file listings carry only the UUID and the deletion time.
 */
package ru.solnovex.spo.closed.api.v1.dto.toolbox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.closed.api.v1.dto.ClosedV1FilteredMetadataRequestDto;
import ru.solnovex.spo.closed.api.v1.dto.DeletedFileDto;
import ru.solnovex.spo.closed.api.v1.dto.DeletedFilesDto;
import ru.solnovex.spo.closed.api.v1.dto.GpsTrackDto;
import ru.solnovex.spo.closed.api.v1.dto.ListMetadataDto;
import ru.solnovex.spo.closed.api.v1.dto.MetadataDto;
import ru.solnovex.spo.closed.api.v1.dto.MetadataRequestDto;
import ru.solnovex.spo.closed.api.v1.dto.MetadataWithTracksDto;
import ru.solnovex.spo.closed.api.v1.dto.PointDto;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.crm.service.PointControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.gps.GpsFilter;
import ru.solnovex.spo.licensing.LicensingUtils;
import ru.solnovex.spo.services.ArchiveService;
import ru.solnovex.spo.toolbox.ExtUtils;
import ru.solnovex.spo.web.api.v1.ui.text.UserNameCreator;

@Component
@RequiredArgsConstructor
public class MetadataDtoHelper {
    private final Config config;
    private final ExtUtils extUtils;
    private final GpsFilter gpsFilter;
    private final ArchiveService archiveService;
    private final UserNameCreator userNameCreator;
    private final FileControlService fileControlService;
    private final UserControlService userControlService;
    private final PointControlService pointControlService;

    /**
     * The largest int value is passed as the point limit, so this class sets no practical cap of
     * its own.
     */
    private final Integer limit = Integer.MAX_VALUE;

    public ListMetadataDto getListMetadataDto(ClosedV1FilteredMetadataRequestDto request) {
        // The parallel stream runs makeMetadataDto and its service lookups on several threads,
        // while collecting to a list keeps the archive data's order.
        return new ListMetadataDto(archiveService.findArchiveData(request).parallelStream()
                .map(this::makeMetadataDto)
                .collect(Collectors.toList()));
    }

    public DeletedFilesDto getDeletedFiles(MetadataRequestDto metadataRequestDto) {
        // A null bound becomes 0L. For example, from=null and to=1000 queries the period 0 to
        // 1000.
        return new DeletedFilesDto(fileControlService.findDeletedFilesByPeriod(
                metadataRequestDto.getFrom() == null ? 0L : metadataRequestDto.getFrom().longValue(),
                metadataRequestDto.getTo() == null ? 0L : metadataRequestDto.getTo().longValue())
                .stream()
                .map(this::makeDeletedFileDto)
                .collect(Collectors.toList()));
    }

    public MetadataWithTracksDto getMetadata(MetadataRequestDto metadataRequestDto) {
        // The same files list feeds both the metadata list and the tracks, so both describe one
        // query result.
        List<CamFile> files = fileControlService.findFilesByPeriod(metadataRequestDto.getFrom() == null
                        ? 0L
                        : metadataRequestDto.getFrom().longValue(),
                metadataRequestDto.getTo() == null ? 0L : metadataRequestDto.getTo().longValue());
        return new MetadataWithTracksDto(files.stream()
                .map(this::makeMetadataDto)
                .collect(Collectors.toList()),
                getTracks(files));
    }

    public MetadataDto getMetadataDto(String uuid) {
        // UUID.fromString throws IllegalArgumentException on a malformed string, before any
        // lookup.
        return makeMetadataDto(fileControlService.findByUuid(UUID.fromString(uuid)));
    }

    private Map<String, GpsTrackDto> getTracks(List<CamFile> files) {
        Map<String, GpsTrackDto> tracks = new HashMap<>();
        for (CamFile file : files) {
            // This makes one point query per file. A repeated UUID would overwrite the earlier
            // track in the map.
            tracks.put(file.getFileUuid().toString(), new GpsTrackDto(getFilteredPointsByFileId(file.getId())));
        }
        return tracks;
    }

    private List<PointDto> getFilteredPointsByFileId(Long id) {
        // Points pass through the GPS filter before they are converted, so dropped points never
        // reach the DTO.
        return gpsFilter.filterTracks(pointControlService.findByFileId(id, limit)).stream()
                .map(PointDto::new)
                .collect(Collectors.toList());
    }

    private MetadataDto makeMetadataDto(CamFile camFile) {
        // This makes one user lookup per file. In the parallel path, these lookups run
        // concurrently.
        User user = userControlService.findById(camFile.getUserId());
        return new MetadataDto(
                camFile,
                extUtils.getCamFileType(camFile),
                user,
                userNameCreator.makeFullUserName(user),
                LicensingUtils.getMac(),
                config.getSettings().getDcInstanceName());
    }

    private DeletedFileDto makeDeletedFileDto(CamFile camFile) {
        return new DeletedFileDto()
                .setUuid(camFile.getFileUuid().toString())
                .setDeletedTime(camFile.getDeletedTime().getTime());
    }
}
