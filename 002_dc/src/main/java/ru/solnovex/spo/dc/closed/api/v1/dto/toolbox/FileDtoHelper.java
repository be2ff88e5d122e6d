/*
 * Serves media-file data for the closed API. getFile looks a file up by UUID, and getTracks
 * resolves that file and loads its GPS points by file id. It then runs the points through the GPS
 * filter and wraps each kept point in a PointDto inside a GpsTrackDto.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.toolbox;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.api.v1.dto.GpsTrackDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.PointDto;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.crm.service.PointControlService;
import ru.solnovex.spo.dc.tracks.GpsFilter;

@Component
public class FileDtoHelper {
	
	private final GpsFilter gpsFilter;
	private final FilesControlService filesControlService;
	private final PointControlService pointControlService;
	/**
	 * Passed as the point-count limit; Integer.MAX_VALUE is the largest int, so no smaller cap is
	 * requested.
	 */
	private final Integer limit = Integer.MAX_VALUE;
	
	public MediaFile getFile(UUID fileUuid) {
		return filesControlService.findByUuid(fileUuid);
	}
	
	public GpsTrackDto getTracks(UUID fileUuid) {
		return new GpsTrackDto(getFilteredPoints(getFile(fileUuid)));
	}
	
	/**
	 * Filtering runs on the whole loaded list before conversion, so the DTO holds only the points
	 * the filter returned, in its order.
	 */
	private List<PointDto> getFilteredPoints(MediaFile file){
		return gpsFilter.filterTracks(pointControlService.findByFileId(file.getId(), limit)).stream().map(PointDto::new).collect(Collectors.toList());
	}
	
	public FileDtoHelper(final GpsFilter gpsFilter, final FilesControlService filesControlService,
			final PointControlService pointControlService) {
		this.gpsFilter = gpsFilter;
		this.filesControlService = filesControlService;
		this.pointControlService = pointControlService;
	}
	
}
