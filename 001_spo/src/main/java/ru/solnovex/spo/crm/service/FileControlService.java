/*
 * Stores and queries camera file records. Most lookups go through the repository, but filtered
 * metadata searches turn a request into SQL and run it through JdbcTemplate with FileRowMapper.
 */
package ru.solnovex.spo.crm.service;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.closed.api.v1.dto.ClosedV1FilteredMetadataRequestDto;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.repository.FileRepo;
import ru.solnovex.spo.crm.repository.FileRowMapper;
import ru.solnovex.spo.exceptions.FileNotFoundException;
import ru.solnovex.spo.videoarchive.VideoArchiveQueryMaker;

@Service
@RequiredArgsConstructor
public class FileControlService {

    private final FileRepo fileRepo;

    private final JdbcTemplate jdbcTemplate;

    private final VideoArchiveQueryMaker queryMaker;

    public CamFile save(CamFile camFile) {
        return fileRepo.save(camFile);
    }

    /**
     * A soft delete: the row is kept and only flagged as deleted, with the current time recorded.
     */
    public CamFile deleteFile(CamFile camFile) {
        camFile.setDeleted(true);
        camFile.setDeletedTime(new Timestamp(System.currentTimeMillis()));

        return save(camFile);
    }

    public CamFile findOldestForDeletion(String root) {
        return fileRepo.findOldestForDeletion(root);
    }

    public CamFile findByUuid(UUID uuid) {
        // Throws FileNotFoundException when no file has this uuid.
        return fileRepo.findByFileUuid(uuid).orElseThrow(FileNotFoundException::new);
    }

    public CamFile findById(Long id) {
         return fileRepo.findById(id).orElseThrow(FileNotFoundException::new);
    }

    public List<CamFile> findUnprocessed(int limit) {
        return fileRepo.findUnprocessed(limit);
    }

    /**
     * Skips the repository and runs the SQL text from the query maker directly, mapping each row
     * with a new FileRowMapper.
     */
    public List<CamFile> findFilesByParameters(ClosedV1FilteredMetadataRequestDto request) {
        final String query = queryMaker.makeQuery(request);
        return findByFilters(query);
    }

    /**
     * UUID.fromString rejects a malformed string with IllegalArgumentException before any lookup
     * is made.
     */
    public void setImportance(final String uuid, boolean importance) {
        save(findByUuid(UUID.fromString(uuid)).setImportance(importance));
    }

    /**
     * Both bounds must be non-null because they are unboxed into Timestamp.
     */
    public List<CamFile> findFilesByPeriod(Long from, Long to) {
        return fileRepo.findByStoreTimeBetween(new Timestamp(from), new Timestamp(to));
    }

    public List<CamFile> findFilesByCreationTimeBetween(long from, long to) {
        return fileRepo.findByCreationTimeBetween(new Timestamp(from), new Timestamp(to));
    }

    public List<CamFile> findDeletedFilesByPeriod(Long from, Long to) {
        return fileRepo.findByDeletedTimeBetween(new Timestamp(from), new Timestamp(to));
    }

    private List<CamFile> findByFilters(final String sql) {
        return jdbcTemplate.query(sql, new FileRowMapper());
    }
}
