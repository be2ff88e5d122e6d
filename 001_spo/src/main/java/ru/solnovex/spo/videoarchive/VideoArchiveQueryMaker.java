/*
 * Builds a SQL text query over archived files from a filtered metadata request. The request is
 * reduced to a key/value map by the query helper. Known keys are then translated to filter names,
 * with dates reformatted and latitude/longitude merged into one coordinates filter. Each filter
 * becomes a condition, and the conditions are joined with AND behind an optional WHERE, followed
 * by a row limit.
 */
package ru.solnovex.spo.videoarchive;

import static ru.solnovex.spo.videoarchive.VideoArchiveConstants.*;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import nonapi.io.github.classgraph.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1FilteredMetadataRequestDto;
import ru.solnovex.spo.primitives.Coordinates;
import ru.solnovex.spo.querymaker.QueryHelper;
import ru.solnovex.spo.toolbox.CoordinatesHelper;

@Component
public class VideoArchiveQueryMaker {

    private static final Logger log = LoggerFactory.getLogger(VideoArchiveQueryMaker.class);
    private final QueryHelper archiveHelper;
    private final CoordinatesHelper coordinatesHelper;
    /**
     * Maps request keys to filter names; every value here, plus VALID_COORDS, must be an
     * ArchiveFilters constant name, or ArchiveFilters.valueOf throws IllegalArgumentException.
     */
    private static final Map<String, String> map = new HashMap<>();

    static {
        map.put(DELETE, DELETED);
        map.put(CODE, USER_CODE);
        map.put(DATE_START, DATE_FROM);
        map.put(DATE_END, DATE_TO);
        map.put(DEPARTMENT, USER_DEPARTMENT);
        map.put(FIO, USER_FIO);
        map.put(ID, CAMERA_ID);
    }

    public String makeQuery(ClosedV1FilteredMetadataRequestDto request) {
        final Map<String, String> filteredMap = archiveHelper.getFilteredMap(request);

        // When no filter applies, the list is empty and the joiner yields "", so WHERE is left
        // out.
        final String where = makeStringFromList(paramsToPostgresFunction(collectFilters(filteredMap)));
        // The limit comes from the LIMIT entry when present, otherwise DEFAULT_LIMIT.
        return SELECT_FILES + (where.isEmpty() ? "" : WHERE) + where
                + FILES_LIMIT + filteredMap.getOrDefault(LIMIT, DEFAULT_LIMIT);
    }

    /**
     * Joins the conditions with AND, e.g. ["a","b"] gives "a" + AND + "b"; the order follows
     * HashMap iteration, not the request order.
     */
    private String makeStringFromList(List<String> list){
        StringJoiner joiner = new StringJoiner(AND);
        list.forEach(partOfQuery -> joiner.add(partOfQuery));
        return joiner.toString();
    }


    private Map<String, String> collectFilters(Map<String, String> request) {
        final Map<String, String> filters = new HashMap<>();
        // -1 marks a coordinate as unset, so a real value of exactly -1 is treated as missing.
        double lat = -1D;
        double lng = -1D;
        for (Map.Entry<String, String> entry : request.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            // Keys not listed here, including LIMIT, add no filter.
            switch (key) {
                case DELETE:
                case CODE:
                case DEPARTMENT:
                case FIO:
                case ID:
                    filters.put(map.get(key), value);
                    break;
                case DATE_START:
                case DATE_END:
                    // The value must be epoch milliseconds; a non-numeric value makes Long.valueOf
                    // throw NumberFormatException.
                    filters.put(map.get(key), new SimpleDateFormat(FULL_DATE_FORMAT).format(Long.valueOf(value)));
                    break;
                case LAT:
                    lat = Double.parseDouble(value);
                    break;
                case LNG:
                    lng = Double.parseDouble(value);
                    break;
            }
        }
        // Both coordinates are needed: lat=55.7 with no lng adds no coordinate filter.
        if (lat != -1D && lng != -1D) {
            addCoordinates(new Coordinates(lat, lng), filters);
        }
        return filters;
    }


    private void addCoordinates(Coordinates coords, Map<String, String> filters) {
        // Stores the helper's coordinates joined by COMMA as a single filter value.
        filters.put(VALID_COORDS, StringUtils.join(COMMA, coordinatesHelper.getCorrectCoord(coords)));
    }

    private List<String> paramsToPostgresFunction(Map<String, String> filters) {
        return filters
                .entrySet()
                .stream()
                .map(entry -> makeCondition(ArchiveFilters.valueOf(entry.getKey()), entry.getValue()))
                .collect(Collectors.toList());
    }


    /**
     * Builds column, operator, left delimiter, trimmed value, then right delimiter.
     */
    private String makeCondition(final ArchiveFilters af, final String params) {
        // Double single quotes so values cannot break out of SQL string literals
        return af.getColumnName() + af.getOperator() + af.getLeft() + params.trim().replace("'", "''") + af.getRight();
    }

    public VideoArchiveQueryMaker(final QueryHelper archiveHelper, final CoordinatesHelper coordinatesHelper) {
        this.archiveHelper = archiveHelper;
        this.coordinatesHelper = coordinatesHelper;
    }
}
