/*
 * Builds the SQL text for listing events from a map of request parameters. makeEventsQuery takes
 * the row limit out of the map and passes the rest to collectFilters. collectFilters turns each
 * recognised parameter into a value keyed by the name of a QueryFilters constant. QueryHelper then
 * turns that map into the WHERE clause. Rows come back newest first by id.
 */
package ru.solnovex.spo.querymaker;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.events.Events;

@Component
public class EventsQueryMaker {

    private final QueryHelper queryHelper;

    /**
     * Maps request parameter names to QueryFilters constant names. It is filled once at class load
     * and only read afterwards.
     */
    private static final Map<String, String> map;
    static {
        map = new HashMap<>();
        map.put("from", QueryFilters.eventsDateFrom.name());
        map.put("to", QueryFilters.eventsDateTo.name());
        map.put("username", QueryFilters.eventsByFIO.name());
        map.put("eventTag", QueryFilters.eventsByCodes.name());
        map.put("department", QueryFilters.eventsByDepartment.name());
        map.put("userCode", QueryFilters.eventsByUserCode.name());
        map.put("cameraId", QueryFilters.eventsByCameraId.name());
    }

    public String makeEventsQuery(Map<String, String> filteredMap) {
        // The limit defaults to 50 when absent and tolerates surrounding spaces; a non-numeric
        // value throws NumberFormatException. The remove below changes the caller's map, so that
        // map must be mutable.
        var limit = Integer.parseInt(filteredMap.getOrDefault("limit", "50").trim());
        filteredMap.remove("limit");
        var where = queryHelper.makeStringFromFilters(collectFilters(filteredMap));
        // WHERE is added only when filters produced text; with no filters and limit 20 this yields
        // "SELECT * FROM events  ORDER BY id DESC LIMIT 20".
        return String.format("""
                        SELECT * FROM events %s%s ORDER BY id DESC LIMIT %s""",
                where.isEmpty() ? "" : " WHERE ", where, limit);
    }

    /**
     * Keys not named in the switch are dropped silently, so unknown parameters never reach the
     * SQL.
     */
    private Map<String, String> collectFilters(Map<String, String> request) {
        Map<String, String> filters = new HashMap<>();
        for (var entry : request.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            switch (key) {
                case "from", "to" -> {
                    // from/to arrive as epoch milliseconds and are rendered in the JVM's default
                    // zone with an ISO offset. A fresh formatter is made each time because
                    // SimpleDateFormat is not thread-safe.
                    var formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS X");
                    filters.put(map.get(key), formatter.format(Long.valueOf(value)));
                }
                case "cameraId", "username", "userCode", "department" -> filters.put(map.get(key), value);
                // A tag expands to its numeric codes joined as "3, 7" for an IN list. A tag with
                // no codes adds no filter at all.
                case "eventTag" -> { List<Integer> codes = Events.getCodesByTag(value); if(!codes.isEmpty()) filters.put(map.get(key), Events.getCodesByTag(value).stream().map(String::valueOf).collect(Collectors.joining(", ")));
                }
            }
        }
        return filters;
    }

    public EventsQueryMaker(final QueryHelper queryHelper) {
        this.queryHelper = queryHelper;
    }
}
