/*
 * Serves media-file metadata. It sets importance flags, lists archive records as MetadataDto,
 * loads a file's GPS points and passes them through gpsFilter, and decodes Base64 paths for file
 * requests. Lookups by UUID go through findMediaFile, which getMetadataDto and getFilteredPoints
 * share.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.toolbox;

import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedMetadataRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ListMetadataDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataDto;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.ArchiveService;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.crm.service.PointControlService;
import ru.solnovex.spo.dc.tracks.GpsFilter;
import ru.solnovex.spo.dc.web.api.v1.dto.ImportanceDto;
import ru.solnovex.spo.dc.web.api.v1.dto.PointDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.SetImportanceRequestDto;

@Component
public class MetadatDtoHelper {
    private final GpsFilter gpsFilter;
    private final ArchiveService archiveService;
    private final FilesControlService filesControlService;
    private final PointControlService pointControlService;
    /**
     * Passed as the limit to pointControlService.findByFileId; Integer.MAX_VALUE is the largest
     * int value.
     */
    private final Integer limit = Integer.MAX_VALUE;

    public void setFlags(SetImportanceRequestDto request) {
	// Each entry is written with its own setImportant call in list order; an empty file list
	// writes nothing.
	for (ImportanceDto importanceDto : request.getFiles()) {
	    filesControlService.setImportant(importanceDto.getUuid(), importanceDto.getImportance());
	}
    }

    public ListMetadataDto getListMetadataDto(ClosedMetadataRequestDto request, User user) {
	// parallelStream spreads MetadataDto construction over threads, but Collectors.toList still
	// keeps the order findArchiveData returned.
	return new ListMetadataDto(archiveService.findArchiveData(request, user).parallelStream()
		.map(file -> new MetadataDto(file)).collect(Collectors.toList()));
    }

    public List<PointDto> getFilteredPoints(UUID fileUuid) {
	// Steps run in order: UUID to media file, file id to stored points, points through
	// gpsFilter.filterTracks, then each kept point to a PointDto.
	return gpsFilter
		.filterTracks(pointControlService.findByFileId(findMediaFile(fileUuid).getId(), limit)).stream()
		.map(point -> new PointDto(point)).collect(Collectors.toList());
    }

    public MetadataDto getMetadataDto(UUID uuid) {
	return new MetadataDto(findMediaFile(uuid));
    }

    public MediaFile findMediaFile(UUID uuid) {
	return filesControlService.findByUuid(uuid);
    }

    public FileUuidRequestDto getFileUuidRequest(UUID uuid, String path) {
	// The path arrives in the URL-safe Base64 alphabet, so "L2E=" decodes to "/a"; invalid input
	// makes decode throw IllegalArgumentException, and the bytes become a String in the platform
	// default charset.
	return new FileUuidRequestDto().setFileUuid(uuid)
		.setPath(new String(Base64.getUrlDecoder().decode(path)));
    }

    public MetadatDtoHelper(final GpsFilter gpsFilter, final ArchiveService archiveService,
	    final FilesControlService filesControlService, final PointControlService pointControlService) {
	this.gpsFilter = gpsFilter;
	this.archiveService = archiveService;
	this.filesControlService = filesControlService;
	this.pointControlService = pointControlService;
    }

}
