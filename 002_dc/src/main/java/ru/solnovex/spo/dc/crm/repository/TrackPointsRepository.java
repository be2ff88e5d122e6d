/*
 * Reads and clears GPS track points per media file, returning them in time order and capped by a
 * caller-given limit.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.util.List;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import ru.solnovex.spo.dc.crm.model.TrackPoint;

public interface TrackPointsRepository extends CrudRepository<TrackPoint, Long> {

    /**
     * The limit applies after ordering by ts, so a limit of 100 returns the earliest 100 points of
     * the track.
     */
    @Query("""
            select * from track_points
            where file_id = :fileId order by ts asc limit :limit
            """)
    List<TrackPoint> findByFileId(@Param("fileId") Long fileId, @Param("limit") Integer limit);

    void deleteByFileId(Long fileId);

}
