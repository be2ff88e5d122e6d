/*
 * Spring service that stores and removes TrackPoint rows through TrackPointsRepository. The points
 * are grouped by the file they belong to. Lookups and bulk deletes work by file id, and points can
 * also be deleted individually from a collection.
 */
package ru.solnovex.spo.dc.crm.service;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.crm.model.TrackPoint;
import ru.solnovex.spo.dc.crm.repository.TrackPointsRepository;

@Service
public class PointControlService {

	private final TrackPointsRepository trackPointsRepository;
	
	public TrackPoint save(TrackPoint point) {
		return trackPointsRepository.save(point);
	}

	/**
	 * Passes fileId and limit to the repository unchanged.
	 */
	public List<TrackPoint> findByFileId(Long fileId, Integer limit) {
		return trackPointsRepository.findByFileId(fileId, limit);
	}

	/**
	 * Issues one repository delete per point, so a large collection means many separate calls.
	 */
	public void removeAll(Collection<TrackPoint> pointCollection) {
		for(TrackPoint p : pointCollection) {
			trackPointsRepository.delete(p);
		}
	}
	
	public void deleteByFileId(Long fileId) {
		trackPointsRepository.deleteByFileId(fileId);
	}

	
	public PointControlService(final TrackPointsRepository trackPointsRepository) {
		this.trackPointsRepository = trackPointsRepository;
	}
	
	
}
