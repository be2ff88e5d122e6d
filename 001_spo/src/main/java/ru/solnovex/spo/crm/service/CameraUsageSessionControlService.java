/*
 * Records camera usage sessions. An ejection always saves a new row with a reason derived from the
 * camera state. An insertion or unassignment completes the camera's open session, or creates one
 * when none exists. Insertion stores the reported charge and an estimated charge that rises with
 * hours since insertion at a rate taken from settings. Reports run query-maker SQL through
 * JdbcTemplate.
 */
package ru.solnovex.spo.crm.service;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.CameraUsageSession;
import ru.solnovex.spo.crm.repository.CameraUsageSessionRepo;
import ru.solnovex.spo.crm.repository.CameraUsageSessionRowMapper;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.querymaker.ReportQueryMaker;
import ru.solnovex.spo.reports.EjectionReason;

@Service
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class CameraUsageSessionControlService {

    private static final Logger log = LoggerFactory.getLogger(CameraUsageSessionControlService.class);

    JdbcTemplate jdbcTemplate;
    ReportQueryMaker queryMaker;
    CameraUsageSessionRepo cameraUsageSessionRepo;
    SettingsControlService settingsControlService;

    public CameraUsageSession save(CameraUsageSession session) {
        return cameraUsageSessionRepo.save(session);
    }

    /**
     * The eject time, slot, user and operator all come from the Camera held by the USB camera
     * wrapper.
     */
    public CameraUsageSession saveCameraEjection(UsbCamera usbCamera) {
        CameraUsageSession session = new CameraUsageSession();
        Camera camera = usbCamera.getCamera();
        session
            .setCameraId(camera.getId())
            .setEjectTime(camera.getEjectTime())
            .setEjectSlot(camera.getSlotId())
            .setUserId(camera.getUserId())
            .setOperatorId(camera.getOperatorId());
        // Checks run in priority order: service preparation, then transport mode, then a logged-in
        // user. A camera ejected with no user and no mode flag is recorded as unauthorized.
        if (usbCamera.isPreparedForService()) {
            session.setEjectionReason(EjectionReason.MAINTENANCE_EJECTION.getDescription());
        } else if (usbCamera.isSwitchingToTransportMode()) {
            session.setEjectionReason(EjectionReason.TRANSPORT_MODE_EJECTION.getDescription());
        } else if (camera.getUserId() != null) {
            session.setEjectionReason(EjectionReason.USER_EJECTION.getDescription());
        } else {
            session.setEjectionReason(EjectionReason.UNAUTHORIZED_EJECTION.getDescription());
        }
        return cameraUsageSessionRepo.save(session);
    }

    /**
     * The insert time is copied from the camera, so the estimate below measures hours since that
     * time.
     */
    public CameraUsageSession saveCameraInsertion(Camera camera) {
        CameraUsageSession session = cameraUsageSessionRepo.findEjection(camera.getId());
        // With no open session, for example an insertion never preceded by a recorded ejection, a
        // new row holding only the camera id and insert fields is written.
        if (session == null) {
            session = new CameraUsageSession();
            session.setCameraId(camera.getId());
        }
        session
            .setFakeCharge(calculateFakeChargeOnEjection(camera))
            .setCharge(camera.getCharge())
            .setInsertTime(camera.getInsertTime())
            .setInsertSlot(camera.getSlotId());
        return cameraUsageSessionRepo.save(session);
    }

    /**
     * Closes the open session using the current time, because unassignment has no insert time from
     * the camera.
     */
    public CameraUsageSession saveCameraUnassign(Camera camera) {
        CameraUsageSession session = cameraUsageSessionRepo.findEjection(camera.getId());
        if (session == null) {
            session = new CameraUsageSession();
            session.setCameraId(camera.getId());
        }
        session.setInsertTime(new Timestamp(System.currentTimeMillis()));
        return cameraUsageSessionRepo.save(session);
    }

    public List<CameraUsageSession> findSessionsByParameters(Map<String, String> filteredMap) {
        String query = queryMaker.makeCameraUsageReportQuery(filteredMap);
        return findByFilters(query);
    }

    private List<CameraUsageSession> findByFilters(String query) {
        return jdbcTemplate.query(query, new CameraUsageSessionRowMapper());
    }

    /**
     * Example: charge 40, inserted 3 hours ago, fake duration 6, gives a rate of (100 - 40) / 6 =
     * 10 per hour and a result of 40 + 3 × 10 = 70, capped at 100.
     */
    private Integer calculateFakeChargeOnEjection(Camera camera) {
        int charge = camera.getCharge();

        // A full or over-full charge is reported as exactly 100.
        if (charge >= 100) {
            return 100;
        }

        LocalDateTime insertTime = camera.getInsertTime().toLocalDateTime();
        LocalDateTime now = LocalDateTime.now();

        // HOURS.between counts whole hours and drops the remainder, so 59 minutes counts as 0 and
        // the reported charge is returned unchanged. A future insert time also gives a value of 0
        // or less.
        long chargeDuration = ChronoUnit.HOURS.between(insertTime, now);
        if (chargeDuration <= 0) {
            return charge;
        }

        // The fake duration is the number of hours assumed to go from the current charge to 100.
        // If it is 0, the double division gives Infinity, and the result becomes 100.
        int chargeFakeDuration = settingsControlService.getSettings().getChargeFakeDuration();

        // Скорость зарядки: % в час
        double chargeRate = (100.0 - charge) / chargeFakeDuration;

        // The cast truncates, so 40 + 2 × 7.5 = 55.0 gives 55, and 40 + 1 × 7.5 = 47.5 gives 47.
        int result = (int) Math.min(100, charge + chargeDuration * chargeRate);

        log.debug("Charge calc: initial={}, hours={}, rate={}/h, result={}",
                charge, chargeDuration, chargeRate, result);
        return result;
    }


}
