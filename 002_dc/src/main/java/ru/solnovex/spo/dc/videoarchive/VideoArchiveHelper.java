/*
 * Turns a ClosedMetadataRequestDto into a flat map from filter name to text value by reading its
 * declared fields reflectively. A field that cannot be read is logged and left out, and the rest
 * of the map is still built.
 */
package ru.solnovex.spo.dc.videoarchive;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedMetadataRequestDto;

@Component
public class VideoArchiveHelper {
    private static final Logger log = LoggerFactory.getLogger(VideoArchiveHelper.class);

    // ключ - имя поля запроса (см. VideoArchiveConstants), пустые значения пропускаются
    public Map<String, String> getFilteredMap(final ClosedMetadataRequestDto request) {
        Map<String, String> filters = new HashMap<>();
        // getDeclaredFields lists only fields declared on the runtime class, so inherited
        // PathRequestDto fields are skipped while this class's own path field is included; the
        // listing order does not matter because the result is a HashMap.
        for (Field field : request.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object value = field.get(request);
                // Drops nulls, empty strings and values whose text is [], such as an empty list.
                // Other values are stored through String.valueOf: from 1000 becomes 1000 as text
                // and deleted true becomes true.
                if (value == null
                        || String.valueOf(value).isEmpty()
                        || String.valueOf(value).equals("[]")) {
                    continue;
                }
                filters.put(field.getName(), String.valueOf(value));
            } catch (Exception ex) {
                log.error(ex.toString(), ex);
            }
        }
        return filters;
    }
}
