/*
 * Service for camera maintenance records. Saving and the newest-record lookup delegate to the
 * repository. Filtered reports are built as SQL by the report query maker and run through
 * JdbcTemplate with MaintenanceRowMapper.
 */
package ru.solnovex.spo.crm.service;

import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.CameraMaintenance;
import ru.solnovex.spo.crm.repository.CameraMaintenanceRepo;
import ru.solnovex.spo.crm.repository.MaintenanceRowMapper;
import ru.solnovex.spo.querymaker.ReportQueryMaker;

@Service
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class CameraMaintenanceControlService {

    private static final Logger log = LoggerFactory.getLogger(CameraMaintenanceControlService.class);
    /**
     * Runs the raw report SQL that the repository interface cannot express.
     */
    JdbcTemplate jdbcTemplate;
    /**
     * Builds the report SQL from the request's filter map.
     */
    ReportQueryMaker queryMaker;
    CameraMaintenanceRepo cameraMaintenanceRepo;


    public CameraMaintenance save(CameraMaintenance maintenance) {
        return cameraMaintenanceRepo.save(maintenance);
    }

    /**
     * The filter map goes to the query maker, and the SQL it produces is run as is, so the maker
     * alone decides which filters apply.
     */
    public List<CameraMaintenance> findMaintenanceByParameters(Map<String, String> filteredMap) {
        String query = queryMaker.makeMaintenanceReportQuery(filteredMap);
        return findByFilters(query);
    }

    /**
     * Returns null when the camera has never been maintained.
     */
    public CameraMaintenance findLastByCameraId(Long cameraId) {
        return cameraMaintenanceRepo.findLastByCameraId(cameraId);
    }

    /**
     * A new mapper is created per call; it holds no state.
     */
    private List<CameraMaintenance> findByFilters(String sql) {
        return jdbcTemplate.query(sql, new MaintenanceRowMapper());
    }
}
