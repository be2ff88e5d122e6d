/*
 * Builds the SQL text for a video-archive file search from request parameters. makeQuery takes the
 * helper's filtered parameter map, and collectFilters translates known keys into ArchiveFilters
 * names with prepared values. paramsToPostgresFunction turns each entry into a condition using the
 * enum's column, operator and delimiters. makeStringFromList joins the conditions after WHERE with
 * AND, and the result is wrapped between SELECT_FILES and a numeric limit. Users who are not
 * admins get an extra access condition with their ID. The static key map is filled once and shared
 * by every instance.
 */
package ru.solnovex.spo.dc.videoarchive;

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

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedMetadataRequestDto;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.tracks.Coordinates;
import ru.solnovex.spo.dc.tracks.CoordinatesHelper;

@Component
public class VideoArchiveQueryMaker {
    private static final Logger log = LoggerFactory.getLogger(VideoArchiveQueryMaker.class);
    /**
     * Maps request keys to ArchiveFilters constant names; any name put into the filters must match
     * a constant, or valueOf in paramsToPostgresFunction throws IllegalArgumentException.
     */
    private static final Map<String, String> map = new HashMap<>();
    private final VideoArchiveHelper archiveHelper;
    private final CoordinatesHelper coordinatesHelper;
    private final UsersControlService usersControlService;

    // соответствие ключей запроса именам фильтров ArchiveFilters
    static {
        map.put(VideoArchiveConstants.DELETE, VideoArchiveConstants.DELETED);
        map.put(VideoArchiveConstants.DATE_START, VideoArchiveConstants.DATE_FROM);
        map.put(VideoArchiveConstants.DATE_END, VideoArchiveConstants.DATE_TO);
        map.put(VideoArchiveConstants.FIO, VideoArchiveConstants.USER_FIO);
        map.put(VideoArchiveConstants.DEPARTMENT, VideoArchiveConstants.USER_DEPARTMENT);
        map.put(VideoArchiveConstants.CODE, VideoArchiveConstants.USER_CODE);
        map.put(VideoArchiveConstants.DEVICE, VideoArchiveConstants.DEVICE_NAME);
        map.put(VideoArchiveConstants.CAMERA, VideoArchiveConstants.CAMERA_NUMBER);
        map.put(VideoArchiveConstants.GROUP, VideoArchiveConstants.GROUP_NAME);
        map.put(VideoArchiveConstants.FILTERS, VideoArchiveConstants.WHITESPACE);
    }

    public String makeQuery(final ClosedMetadataRequestDto request, final User user) {
        final Map<String, String> filteredMap = archiveHelper.getFilteredMap(request);
        // The pieces are built in order: filters from the parameters, one condition string per
        // filter, the WHERE clause, then the limit.
        return VideoArchiveConstants.SELECT_FILES +
                makeStringFromList(
                        paramsToPostgresFunction(
                                collectFilters(filteredMap, user)
                        )
                ) +
                VideoArchiveConstants.FILES_LIMIT +
                makeLimit(filteredMap);
    }

    private String makeLimit(final Map<String, String> filteredMap) {
        final String limit = filteredMap.getOrDefault(VideoArchiveConstants.LIMIT, VideoArchiveConstants.DEFAULT_LIMIT);
        // Parsing as a long and printing it again means only a plain integer reaches the query.
        // For example, " 50 " becomes "50", while a non-numeric limit throws
        // NumberFormatException.
        return String.valueOf(Long.parseLong(limit.trim()));
    }

    private String makeStringFromList(List<String> paramsToPostgresFunction) {
        final StringJoiner joiner = new StringJoiner(VideoArchiveConstants.AND, VideoArchiveConstants.WHERE, "");
        // With no conditions the result is the empty string, so no dangling WHERE appears.
        joiner.setEmptyValue("");
        paramsToPostgresFunction.forEach((partOfQuery) -> joiner.add(partOfQuery));
        return joiner.toString();
    }

    // заполнение map, хранящей в себе фильтры
    private Map<String, String> collectFilters(Map<String, String> request, User user) {
        Map<String, String> filters = new HashMap<>();

        // -1 serves as the marker for a missing coordinate, so an actual value of exactly -1
        // counts as absent.
        double lat = -1;
        double lng = -1;

        for (Map.Entry<String, String> entry : request.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();

            switch (key) {
                case VideoArchiveConstants.LAT:
                    lat = Double.parseDouble(value);
                    break;
                case VideoArchiveConstants.LNG:
                    lng = Double.parseDouble(value);
                    break;

                case VideoArchiveConstants.DELETE:
                case VideoArchiveConstants.FIO:
                case VideoArchiveConstants.DEPARTMENT:
                case VideoArchiveConstants.CODE:
                case VideoArchiveConstants.DEVICE:
                case VideoArchiveConstants.CAMERA:
                    // одинарные кавычки экранируются, чтобы значение не вышло за пределы строкового литерала
                    filters.put(map.get(key), value == null ? null : value.replace("'", "''"));
                    break;
                case VideoArchiveConstants.DATE_START:
                case VideoArchiveConstants.DATE_END:
                    // The value is an epoch-millisecond number rendered with FULL_DATE_FORMAT; a
                    // non-numeric value throws NumberFormatException. SimpleDateFormat is not
                    // thread-safe, so it is created per use.
                    filters.put(map.get(key), new SimpleDateFormat(VideoArchiveConstants.FULL_DATE_FORMAT).format(Long.valueOf(value)));
                    break;

                case VideoArchiveConstants.FILTERS:
                    // Only the two known flag values add a filter; any other FILTERS value adds
                    // nothing.
                    if(value.equals(VideoArchiveConstants.DOWNLOADED_FLAG)){
                        filters.put(VideoArchiveConstants.DOWNLOADED, VideoArchiveConstants.NOT_NULL);
                    } else if (value.equals(VideoArchiveConstants.REMOTE_DEVICE_CONNECTED)){
                        filters.put(VideoArchiveConstants.DEVICE_CONNECTED, VideoArchiveConstants.CONNECTED);
                    }
                    break;

                default:
                    break;
            }
        }
        // Coordinates become a filter only when both lat and lng were supplied.
        if (lat != -1 && lng != -1) {
            addCoordinates(new Coordinates(lat, lng), filters);
        }
        // A null user or an admin sees all files; other users are limited through the ACCESS
        // filter by their ID.
        if (user == null || usersControlService.isAdmin(user)) {
            return filters;
        }
        addAccessConstraint(filters, user.getId());
        return filters;
    }

    private void addAccessConstraint(final Map<String, String> filters, final Long userId) {
        filters.put(VideoArchiveConstants.ACCESS, userId.toString());
    }

    // координаты передаются в find_files_by_coords через запятую
    private void addCoordinates(final Coordinates coords, final Map<String, String> filters) {
        // The corrected latitude and longitude are joined with commas into a single argument
        // value.
        filters.put(VideoArchiveConstants.VALID_COORDS, StringUtils.join(VideoArchiveConstants.COMMA, coordinatesHelper.getCorrectCoord(coords)));
    }

    private List<String> paramsToPostgresFunction(Map<String, String> collectFilters) {
        // The filters come from a HashMap, so the order of the conditions in the query is not
        // fixed.
        return collectFilters.entrySet().stream()
                .map((entry) -> makeCondition(ArchiveFilters.valueOf(entry.getKey()), entry.getValue()))
                .collect(Collectors.toList());
    }

    private String makeCondition(final ArchiveFilters af, final String params) {
        // Each condition is column, operator, left delimiter, trimmed value and right delimiter
        // joined with no separators, so the enum values must carry their own spacing and quotes.
        return af.getColumnName() + af.getOperator() + af.getLeft() + params.trim() + af.getRight();
    }

    public VideoArchiveQueryMaker(final VideoArchiveHelper archiveHelper,
                                  final CoordinatesHelper coordinatesHelper,
                                  final UsersControlService usersControlService) {
        this.archiveHelper = archiveHelper;
        this.coordinatesHelper = coordinatesHelper;
        this.usersControlService = usersControlService;

    }

}
