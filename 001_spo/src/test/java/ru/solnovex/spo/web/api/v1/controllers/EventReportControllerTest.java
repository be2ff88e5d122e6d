/*
 * Tests the event list and the reports of the web API and the closed routes. Events are saved
 * directly through EventControlService on a fixed day and registered for deletion. They are then
 * read back by date to check their tag and their human-readable message. The report test inserts a
 * maintenance row, a usage session and two files. It checks each report type's rows with and
 * without filters, plus the error for an unknown type.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

import ru.solnovex.spo.ArchiveTestBase;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.events.Events;

class EventReportControllerTest extends ArchiveTestBase {

    @Autowired
    private EventControlService eventControlService;

    /** A day of its own: the events other tests leave today may name users and cameras that they removed. */
    private static final long DAY = LocalDate.of(2098, 3, 4).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

    /**
     * Stamps the event one hour into DAY, so it falls within that day, and registers its row for
     * deletion after the test.
     */
    private long event(Events code, Long cameraId, Long slotId, String comment) {
        Event e = eventControlService.save(new Event().setCode(code.getCode()).setTs(new Timestamp(DAY + 3_600_000L))
                .setCameraId(cameraId).setSlotId(slotId).setComment(comment));
        deleteAfter("events", "id", e.getId());
        return e.getId();
    }

    /**
     * Finds the event with the given id in the body's "events" list; throws if it is absent.
     */
    private static Map<String, Object> byId(Map<?, ?> body, long id) {
        return ((List<Map<String, Object>>) body.get("events")).stream()
                .filter(e -> ((Number) e.get("id")).longValue() == id).findFirst().orElseThrow();
    }

    @Test
    void eventsOfTheDayCarryTheirHumanTexts() {
        long cam = camera("I5-EV");
        // Slot id 2 is shown as slot 3 in the message expected below.
        long insert = event(Events.CAMERA_INSERT, cam, 2L, null);
        long cleanup = event(Events.SCHEDULED_CLEANUP_FINISHED, null, null, "1.5");
        long day = DAY;

        Map<?, ?> web = call(GET, "/spo-web/api/v1/events?date=" + day, null, auth(), Map.class).getBody();
        assertEquals(Map.of("tag", "Камера", "hasEnvShot", false, "message", "Камера №" + cam + "(I5-EV) возвращена в слот 3"),
                Map.of("tag", byId(web, insert).get("tag"), "hasEnvShot", byId(web, insert).get("hasEnvShot"), "message", byId(web, insert).get("message")));
        // The comment "1.5" of the cleanup event appears as the freed amount in ГБ.
        assertEquals("Автоматическая очистка по расписанию завершена, освобождено: 1.5 ГБ", byId(web, cleanup).get("message"));
        Map<?, ?> closed = call(POST, "/spo/closed/api/v1/events", Map.of("path", "x", "date", day), null, Map.class).getBody();
        // The closed route, given the same date, returns the same entry.
        assertEquals(byId(web, insert), byId(closed, insert));
        // the day before holds none of them
        Map<?, ?> before = call(GET, "/spo-web/api/v1/events?date=" + (day - 86_400_000L), null, auth(), Map.class).getBody();
        assertEquals(0, ((List<Map<String, Object>>) before.get("events")).stream()
                .filter(e -> ((Number) e.get("id")).longValue() == insert).count());
    }

    @Test
    void reportsOfEachTypeWithAndWithoutFilters() throws Exception {
        HttpHeaders auth = auth();
        assertEquals(Map.of("reportTypes", List.of("Отчет по ТО", "Отчет по использованию камер")),
                call(GET, "/spo-web/api/v1/report/types", null, auth, Map.class).getBody());
        // Four ejection reasons are offered.
        assertEquals(4, ((List<?>) call(GET, "/spo-web/api/v1/report/ejectionReasons", null, auth, Map.class).getBody().get("ejectionReasons")).size());

        long cam = camera("I5-REP"), user = user(null, "Отчётов", "Отдел-Р");
        // The maintenance row starts at 09:00 and stops at 09:30; the report shows the stop time.
        deleteAfter("maintenance", "id", jdbc.queryForObject("insert into maintenance (start_time, stop_time, user_id, camera_id,"
                + " body, documentation, cleaning, low_recordings, high_recordings, photo, glonass, flash, night_mode, success)"
                + " values ('2099-01-01 09:00', '2099-01-01 09:30', ?, ?, true, true, true, true, true, true, false, true, true, false)"
                + " returning id", Long.class, user, cam));
        // The session runs from 08:00 to 12:00 with charge 80 and fake charge 100.
        deleteAfter("camera_usage_sessions", "id", jdbc.queryForObject("insert into camera_usage_sessions (camera_id, charge,"
                + " fake_charge, eject_time, insert_time, user_id, operator_id, ejection_reason) values (?, 80, 100,"
                + " '2099-01-01 08:00', '2099-01-01 12:00', ?, 1, 'Выдача камеры сотруднику') returning id", Long.class, cam, user));
        // The file at 10:00 falls within the session and is counted; the one on the next day is
        // not.
        file(cam, user, "in-session.mp4", new byte[2048], "2099-01-01 10:00:00", (short) 3);
        file(cam, user, "after-session.mp4", new byte[2048], "2099-01-02 10:00:00", (short) 3);

        List<List<String>> maintenance = report(auth, Map.of("typeDescription", "Отчет по ТО", "cameraIds", List.of(cam)));
        assertEquals(List.of(List.of("1", String.valueOf(cam), "Отчётов Иван Сергеевич", "2099-01-01 09:30", "true", "true", "true",
                "true", "true", "true", "true", "true", "false", "false")), maintenance);
        List<List<String>> usage = report(auth, Map.of("typeDescription", "Отчет по использованию камер", "cameraIds", List.of(cam)));
        // The row shows the 4-hour session as "4ч. 0м. 0с." and one file of 2048 bytes as "2.00
        // кБ", that is 2048 / 1024. The fake charge comes before the charge.
        assertEquals(List.of(List.of("1", String.valueOf(cam), "Отдел-Р", "Администратор", "Отчётов Иван Сергеевич", "2099-01-01 08:00",
                "2099-01-01 12:00", "4ч. 0м. 0с.", "Выдача камеры сотруднику", "1", "2.00 кБ", "100%", "80%")), usage);
        // A different ejection reason filters the only session out.
        assertEquals(List.of(), report(auth, Map.of("typeDescription", "Отчет по использованию камер", "cameraIds", List.of(cam),
                "ejectionReason", "Проведение ТО")));
        // filters that the report's query does not use give no WHERE clause
        report(auth, Map.of("typeDescription", "Отчет по ТО", "username", "Отчётов"));
        report(auth, Map.of("typeDescription", "Отчет по использованию камер", "success", true));

        // An unknown report type answers 500.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, call(POST, "/spo-web/api/v1/report", Map.of("typeDescription", "Нет такого"), auth, String.class).getStatusCode());
        assertEquals(HttpStatus.OK, call(GET, "/spo/closed/api/v1/reports", null, auth, String.class).getStatusCode());
    }

    /**
     * Posts a report request, asserts 200 with the request as the failure message, and returns the
     * "values" rows.
     */
    private List<List<String>> report(HttpHeaders auth, Map<String, Object> request) {
        var response = call(POST, "/spo-web/api/v1/report", request, auth, Map.class);
        assertEquals(HttpStatus.OK, response.getStatusCode(), request.toString());
        return (List<List<String>>) response.getBody().get("values");
    }
}
