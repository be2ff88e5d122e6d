/*
 * Builds tabular reports, either of camera maintenance records or of camera usage sessions, as a
 * list of column titles plus one row of strings per record. createReport turns the request into a
 * filter map through QueryHelper, picks the report kind from the request's type description and
 * dispatches to one of two builders. Each builder walks the matching fixed title list and asks a
 * per-title switch for every cell, so the title strings and the switch labels must stay identical.
 * For usage reports, files are fetched once for the whole time span of all sessions and then
 * narrowed per session by camera and time window to fill the file count and total size columns.
 */
package ru.solnovex.spo.reports;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.model.CameraMaintenance;
import ru.solnovex.spo.crm.model.CameraUsageSession;
import ru.solnovex.spo.crm.service.CameraMaintenanceControlService;
import ru.solnovex.spo.crm.service.CameraUsageSessionControlService;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.exceptions.ReportNotSupportedException;
import ru.solnovex.spo.querymaker.QueryHelper;
import ru.solnovex.spo.web.api.v1.dto.requests.ReportRequestDto;
import ru.solnovex.spo.web.api.v1.dto.responses.ReportDto;
import ru.solnovex.spo.web.api.v1.ui.text.UserNameCreator;

@Service
@RequiredArgsConstructor
public class ReportService {
    private static final Logger log = LoggerFactory.getLogger(ReportService.class);
    private final QueryHelper queryHelper;
    private final UserNameCreator userNameCreator;
    private final UserControlService userControlService;
    private final CameraMaintenanceControlService cameraMaintenanceControlService;

    private final CameraUsageSessionControlService cameraUsageSessionControlService;

    private final FileControlService fileControlService;

    /**
     * Tolerance in milliseconds added to a file's creation time when it is compared with a
     * session's truncated eject time in getFilesForSession.
     */
    private static final long EJECT_DELAY = 2000;

    /**
     * Order here is the column order of the maintenance report; a title without an identical case
     * label in getValueByTitle yields an empty cell.
     */
    private static final List<String> allMaintenanceReportTitles = List.of("№ п/п", "№ камеры", "Сотрудник", "Дата",
            "Корпус", "Документация", "Чистка", "Видео низ.", "Видео выс.", "Фото", "Фонарик", "Ноч. режим",
            "ГЛОНАСС", "Успех");
    /**
     * Column order of the usage report; each entry must match a case label in
     * getValueByCameraUsageTitle exactly, or the cell becomes an empty string.
     */
    private static final List<String> allCameraUsageReportTitles = List.of("№ п/п", "№ камеры", "Подразделение",
            "Оператор", "Сотрудник", "Время выдачи", "Время сдачи", "Часы наработки", "Причина изъятия",
            "Количество файлов", "Общий объем", "Заряд при выдаче", "Заряд при сдаче");

    /**
     * Any report type other than the two handled cases ends in ReportNotSupportedException instead
     * of a partial report.
     */
    public ReportDto createReport(ReportRequestDto reportRequestDto) throws ReportNotSupportedException {
        Map<String, String> filteredMap = queryHelper.getFilteredMap(reportRequestDto);
        ReportDto returnDto;
        switch (ReportType.getByDescription(reportRequestDto.getTypeDescription())) {
            case MAINTENANCE:
                returnDto = createMaintenanceReport(filteredMap);
                break;
            case CAMERA_USING:
                returnDto = createCameraUsingReport(filteredMap);
                break;
            default:
                throw new ReportNotSupportedException();
        }
        return returnDto;
    }

    /**
     * The file list is loaded once for all sessions, and each row is built from it by
     * getFilesForSession; the loop index is passed on so the first column can show a 1-based
     * ordinal.
     */
    private ReportDto createCameraUsingReport(Map<String, String> filteredMap) {
        List<CameraUsageSession> sessions = cameraUsageSessionControlService.findSessionsByParameters(filteredMap);
        List<CamFile> filesList = getFilesList(sessions);
        ReportDto reportDto = new ReportDto();
        reportDto.setTitles(getCameraUsageReportTitles());
        List<List<String>> sessionsDescriptions = new ArrayList<>();
        for (int number = 0; number < sessions.size(); number++) {
            List<String> value = new ArrayList<>();
            CameraUsageSession session = sessions.get(number);
            for (String title : reportDto.getTitles()) {
                // The session's files are recomputed for every title, but only the file count and
                // total size columns read them.
                value.add(getValueByCameraUsageTitle(session, title, number, getFilesForSession(session, filesList)));
            }
            sessionsDescriptions.add(value);
        }
        reportDto.setValues(sessionsDescriptions);
        return reportDto;
    }

    private ReportDto createMaintenanceReport(Map<String, String> filteredMap) {
        List<CameraMaintenance> maintenances =
                cameraMaintenanceControlService.findMaintenanceByParameters(filteredMap);
        ReportDto reportDto = new ReportDto();
        reportDto.setTitles(getMaintenanceReportTitles());
        List<List<String>> maintenancesDescriptions = new ArrayList<>();
        for (int number = 0; number < maintenances.size(); number++) {
            List<String> value = new ArrayList<>();
            CameraMaintenance maintenance = maintenances.get(number);
            for (String title : reportDto.getTitles()) {
                // A record without a user id produces an empty row that is still added, and its
                // index is still used up, so the next row's ordinal is not renumbered.
                if (!Objects.isNull(maintenance.getUserId())) {
                    value.add(getValueByTitle(maintenance, title, number));
                }
            }
            maintenancesDescriptions.add(value);
        }
        reportDto.setValues(maintenancesDescriptions);
        return reportDto;
    }

    private List<String> getMaintenanceReportTitles() {
        return allMaintenanceReportTitles;
    }

    private List<String> getCameraUsageReportTitles() {
        return allCameraUsageReportTitles;
    }

    /**
     * Maps one maintenance column title to its cell text; the ordinal is the 0-based index plus
     * one, so index 0 shows "1", and unknown titles give "".
     */
    private String getValueByTitle(CameraMaintenance maintenance, String title, int number) {
        String s;
        switch (title) {
            case "№ п/п":
                s = String.valueOf(number + 1);
                break;
            case "№ камеры":
                s = String.valueOf(maintenance.getCameraId());
                break;
            case "Сотрудник":
                // The caller only reaches this case when the user id is non-null.
                s = userNameCreator.makeFullUserName(
                        userControlService.findById(maintenance.getUserId()));
                break;
            case "Дата":
                // The stop time is shown to the minute, for example 2000 ms past a whole minute
                // prints as that minute.
                s = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(maintenance.getStopTime());
                break;
            case "Корпус":
                s = String.valueOf(maintenance.getBody());
                break;
            case "Документация":
                s = String.valueOf(maintenance.getDocumentation());
                break;
            case "Чистка":
                s = String.valueOf(maintenance.getCleaning());
                break;
            case "Видео низ.":
                s = String.valueOf(maintenance.getLowRecordings());
                break;
            case "Видео выс.":
                s = String.valueOf(maintenance.getHighRecordings());
                break;
            case "Фото":
                s = String.valueOf(maintenance.getPhoto());
                break;
            case "Фонарик":
                s = String.valueOf(maintenance.getFlash());
                break;
            case "Ноч. режим":
                s = String.valueOf(maintenance.getNightMode());
                break;
            case "ГЛОНАСС":
                s = String.valueOf(maintenance.getGlonass());
                break;
            case "Успех":
                s = String.valueOf(maintenance.getSuccess());
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    /**
     * Maps one usage column title to its cell text, using "-" wherever a source value is missing
     * so no null is looked up or formatted.
     */
    private String getValueByCameraUsageTitle(CameraUsageSession session, String title, int number, List<CamFile> filesForSession) {
        String s;
        switch (title) {
            case "№ п/п":
                s = String.valueOf(number + 1);
                break;
            case "№ камеры":
                s = String.valueOf(session.getCameraId());
                break;
            case "Сотрудник":
                s = session.getUserId() == null ? "-" : userNameCreator.makeFullUserName(
                        userControlService.findById(session.getUserId()));
                break;
            case "Подразделение":
                // The department is read from the same user record that the employee column
                // resolves separately.
                s = session.getUserId() == null ? "-" : userControlService.findById(session.getUserId()).getDepartment();
                break;
            case "Оператор":
                s = session.getOperatorId() == null ? "-" : userNameCreator.makeFullUserName(
                        userControlService.findById(session.getOperatorId()));
                break;
            case "Время выдачи":
                s = session.getEjectTime() == null ? "-" :
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(session.getEjectTime());
                break;
            case "Время сдачи":
                s = session.getInsertTime() == null ? "-" :
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(session.getInsertTime());
                break;
            case "Часы наработки":
                // Both timestamps are required, because the worked time is their difference.
                s = session.getEjectTime() == null || session.getInsertTime() ==
                        null ? "-" : getUsageTime(session.getEjectTime(), session.getInsertTime());
                break;
            case "Причина изъятия":
                s = session.getEjectionReason() == null ? "-" : session.getEjectionReason();
                break;
            case "Заряд при выдаче":
                // The charge-at-issue column is filled from getFakeCharge, while the
                // charge-at-return column below uses getCharge.
                s = session.getFakeCharge() == null ? "-" : session.getFakeCharge() + "%";
                break;
            case "Заряд при сдаче":
                s = session.getCharge() == null ? "-" : session.getCharge() + "%";
                break;
            case "Количество файлов":
                s = String.valueOf(filesForSession.size());
                break;
            case "Общий объем":
                s = getTotalSize(filesForSession);
                break;
            default:
                s = "";
                break;
        }
        return s;
    }


    /**
     * Splits the span into whole hours, minutes and seconds; for example 3,725,000 ms gives 1
     * hour, leaving 125 s, then 2 minutes, leaving 5 s, so "1ч. 2м. 5с.". Hours are not wrapped at
     * 24 and leftover milliseconds are dropped.
     */
    private String getUsageTime(Timestamp ejectTime, Timestamp insertTime) {
        Duration duration = Duration.ofMillis(insertTime.getTime() - ejectTime.getTime());
        StringBuilder builder = new StringBuilder();
        long value = duration.toHours();
        duration = duration.minusHours(value);
        builder.append(value + "ч. ");
        value = duration.toMinutes();
        duration = duration.minusMinutes(value);
        builder.append(value + "м. ");
        value = duration.getSeconds();
        builder.append(value + "с.");
        return builder.toString();
    }

    /**
     * Finds the earliest eject time and the latest insert time among the sessions so that a single
     * query covers every session's window. If either bound is missing, including for an empty
     * session list, no query runs and every session later shows zero files.
     */
    private List<CamFile> getFilesList(List<CameraUsageSession> cameraUsageSessions) {
        Timestamp minEjectTime = cameraUsageSessions.stream()
                .map(CameraUsageSession::getEjectTime)
                .filter(Objects::nonNull)
                .min(Timestamp::compareTo)
                .orElse(null);

        Timestamp maxInsertTime = cameraUsageSessions.stream()
                .map(CameraUsageSession::getInsertTime)
                .filter(Objects::nonNull)
                .max(Timestamp::compareTo)
                .orElse(null);

        if (minEjectTime != null && maxInsertTime != null) {
            return fileControlService.findFilesByCreationTimeBetween(minEjectTime.getTime(), maxInsertTime.getTime());
        } else {
            log.warn("Невозможно определить диапазон между изъятием и возвратом камеры: minEjectTime={}, maxInsertTime={}", minEjectTime, maxInsertTime);
            return Collections.emptyList();
        }
    }

    /**
     * Narrows the shared file list to one session: same camera id, created no earlier than
     * EJECT_DELAY before the eject time, and finished (creation plus duration) by the insert time.
     * A null session, or one lacking camera, eject or insert time, gets an empty list.
     */
    private List<CamFile> getFilesForSession(CameraUsageSession cameraUsageSession, List<CamFile> filesList) {
        return Optional.ofNullable(cameraUsageSession)
                .map(session -> {
                    Long cameraId = session.getCameraId();
                    Timestamp ejectTime = session.getEjectTime();
                    Timestamp insertTime = session.getInsertTime();

                    if (Objects.isNull(cameraId) || Objects.isNull(ejectTime) || Objects.isNull(insertTime)) {
                        return Collections.<CamFile>emptyList();
                    }

                    // Both bounds are cut to whole seconds, for example 10:00:05.750 becomes
                    // 10:00:05.000, so a file created at 10:00:03.500 still passes the lower bound
                    // because 3.500 s plus 2 s reaches 5.500 s.
                    long ejectTimeWithoutMillis = (ejectTime.getTime() / 1000) * 1000;
                    long insertTimeWithoutMillis = (insertTime.getTime() / 1000) * 1000;

                    // files created up to EJECT_DELAY ms before the ejection still belong to the session
                    return filesList.stream()
                            .filter(file -> cameraId.equals(file.getCameraId()))
                            .filter(file -> ejectTimeWithoutMillis <= file.getCreationTime().getTime() + EJECT_DELAY && insertTimeWithoutMillis >= file.getCreationTime().getTime() + file.getDuration())
                            .toList();
                })
                .orElse(Collections.emptyList());
    }

    /**
     * Null sizes are skipped and an empty list sums to 0, which formats as "0 Б".
     */
    private String getTotalSize(List<CamFile> filesForSession) {
        Long totalSize = filesForSession.stream().map(CamFile::getSize).filter(Objects::nonNull).reduce(0L, Long::sum);
        return formatBytes(totalSize);
    }

    /**
     * Below 1024 the count is shown as plain bytes; otherwise the exponent is the floor of the
     * base-1024 logarithm and picks the prefix at index exp minus one. For example 1,572,864 bytes
     * gives exp 2, prefix "М" and 1.5, so "1.50 МБ". The decimal separator follows the default
     * locale used by String.format.
     */
    private String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " Б";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = ("кМГТП").charAt(exp - 1) + "";
        return String.format("%.2f %sБ", bytes / Math.pow(1024, exp), pre);
    }
}
