/*
 * Spring service that returns the media files matching a closed-metadata request for one user. It
 * adds no logic of its own and passes the request and the user unchanged to
 * FilesControlService.findFilesByParameters, returning that list as is.
 */
package ru.solnovex.spo.dc.crm.service;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedMetadataRequestDto;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.model.User;

@Service
public class ArchiveService {
	private static final Logger log = LoggerFactory.getLogger(ArchiveService.class);
	
	private final FilesControlService filesControlService;
	
	public ArchiveService(final FilesControlService filesControlService) {
		this.filesControlService = filesControlService;
	}
	
	public List<MediaFile> findArchiveData(ClosedMetadataRequestDto request, User user) {
       return filesControlService.findFilesByParameters(request, user);
	}
}
