/*
 * Saves, lists and deletes the points recorded for video files, and checks whether a camera has
 * points within a period.
 */
package ru.solnovex.spo.crm.service;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.crm.model.Point;
import ru.solnovex.spo.crm.repository.PointRepo;

/**
 * Контролирует список точек-событий видеофайла.
 */
@Service
@RequiredArgsConstructor
public class PointControlService {

    private final PointRepo pointRepo;

    public Point save(Point point) {
        return pointRepo.save(point);
    }

    /**
     * @param fileId file id
     * @param limit  maximum number of points
     * @return list of points
     */
    public List<Point> findByFileId(Long fileId, Integer limit) {
        return pointRepo.findByFileId(fileId, limit);
    }

    /**
     * Issues one delete per point rather than a single bulk delete.
     */
    public void removeAll(Collection<Point> pointCollection) {
        for (Point p : pointCollection) {
            pointRepo.delete(p);
        }
    }

    public void deleteByFileId(Long fileId) {
        pointRepo.deleteByFileId(fileId);
    }

    /**
     * Passes the earlier timestamp first, so bounds given in either order query the same period.
     * When the two bounds are equal, both branches pass the same values.
     */
    public boolean hasPointsForCameraInPeriod(Long cameraId, Timestamp start, Timestamp end) {
        return start.before(end)
                ? pointRepo.hasPointsForCameraInPeriod(cameraId, start, end)
                : pointRepo.hasPointsForCameraInPeriod(cameraId, end, start);
    }

}
