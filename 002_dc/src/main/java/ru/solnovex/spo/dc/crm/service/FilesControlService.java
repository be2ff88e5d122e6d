/*
 * Looks up and updates media file records. Most queries go straight to FilesRepository. Filtered
 * archive searches instead take an SQL string built by VideoArchiveQueryMaker from the request and
 * user, run it with JdbcTemplate, and map the rows with FileRowMapper. Deleting a file has two
 * outcomes: a record with no remote path is flagged deleted, while one with a remote path only
 * loses its downloaded value.
 */
package ru.solnovex.spo.dc.crm.service;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedMetadataRequestDto;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.repository.FileRowMapper;
import ru.solnovex.spo.dc.crm.repository.FilesRepository;
import ru.solnovex.spo.dc.videoarchive.VideoArchiveQueryMaker;

@Service
public class FilesControlService {
	private static final Logger log = LoggerFactory.getLogger(FilesControlService.class);
	
	private final FilesRepository fileRepo;
	private final JdbcTemplate jdbcTemplate;
	private final VideoArchiveQueryMaker queryMaker;

	/**
	 * Picks a repository query by which bounds are given, treating them as epoch milliseconds. For
	 * example, from=1000 and to=null returns files stored after that instant, newest first. With
	 * neither bound it falls back to findAll, which has no explicit ordering.
	 */
	public List<MediaFile> getFilesByUser(Long from, Long to) {
		if (from != null && to != null) {
			return fileRepo.findByStoredBetweenOrderByStoredDesc(new Timestamp(from), new Timestamp(to));
		} else if (from == null && to != null) {
			return fileRepo.findByStoredBeforeOrderByStoredDesc(new Timestamp(to));
		} else if (from != null && to == null) {
			return fileRepo.findByStoredAfterOrderByStoredDesc(new Timestamp(from));
		} else {
			return fileRepo.findAll();
		}
	}

	public UUID findFileUUIDForAutoDownload(String deviceName) {
		return fileRepo.findFileUUIDForAutoDownload(deviceName);
	}

	public List<MediaFile> findFilesWithDownloadErrorFlag() {
		return fileRepo.findFilesWithDownloadErrorFlag();
	}

	/**
	 * Persistence errors are logged with their stack trace and then rethrown unchanged to the
	 * caller.
	 */
	public MediaFile save(MediaFile file) {
		try {
			return fileRepo.save(file);
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	public MediaFile findOldestForDeletion(String root) {
		return fileRepo.findOldestForDeletion(root);
	}

	public MediaFile findById(Long id) {
		return fileRepo.findById(id).orElseThrow(null);
	}

	public MediaFile findByUuid(UUID uuid) {
		return fileRepo.findByUuid(uuid);
	}

	public List<MediaFile> findUnprocessed(int limit) {
		return fileRepo.findUnprocessed(limit);
	}
	
	public List<MediaFile> findFilesByParameters(ClosedMetadataRequestDto request, User user) {
		String query = queryMaker.makeQuery(request, user);
		return findByFilters(query);	
	}
	
	/**
	 * The uuid string must be a valid UUID or UUID.fromString throws IllegalArgumentException. A
	 * file whose downloaded value is null, such as one that deleteFile cleared, is silently left
	 * unchanged.
	 */
	public void setImportant(String uuid, boolean importance) {
		MediaFile file = findByUuid(UUID.fromString(uuid));
		if (file.getDownloaded() != null) {
			save(file.setImportant(importance));
		}
	}

	public Timestamp findLastStoredTimeByMac(String mac) {
		return fileRepo.findLastStoredTimeByDeviceMac(mac);
	}
	
	public Timestamp findLastDeletedTimeByMac(String mac) {
		return fileRepo.findLastDeletedTimeByDeviceMac(mac);
	}
	
	/**
	 * A file that exists only locally (no remote path) is flagged deleted. One that also has a
	 * remote copy keeps its record and loses only its downloaded value.
	 */
	public MediaFile deleteFile(MediaFile mediaFile) {
		if (mediaFile.getRemotePath() == null) {
			mediaFile.setDeleted(true);
		} else {
			mediaFile.setDownloaded(null);
		}
		return save(mediaFile);
	}

	private List<MediaFile> findByFilters(String sql) {
		return jdbcTemplate.query(sql, new FileRowMapper());
	}
	public FilesControlService(final FilesRepository fileRepo, final JdbcTemplate jdbcTemplate, final VideoArchiveQueryMaker queryMaker) {
		this.fileRepo = fileRepo;
		this.jdbcTemplate = jdbcTemplate;
		this.queryMaker = queryMaker;
	}
	
	
}
