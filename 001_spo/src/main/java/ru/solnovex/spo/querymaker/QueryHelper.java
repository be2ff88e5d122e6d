/*
 * Builds an AND-joined SQL condition string from a request object. getFilteredMap reads the
 * object's own declared fields by reflection and keeps those with meaningful values, keyed by
 * field name. makeStringFromFilters looks up the QueryFilters constant with the same name for each
 * key and renders one condition per entry. The order of conditions follows HashMap iteration and
 * is not fixed.
 */
package ru.solnovex.spo.querymaker;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class QueryHelper {
    private static final Logger log = LoggerFactory.getLogger(QueryHelper.class);

    /**
     * Skips null, empty text, a boxed Integer -1 (a Long -1 would still be kept), anything that
     * prints as "[]" such as an empty list, and the typeDescription field; inherited fields are
     * never read.
     */
    public Map<String, String> getFilteredMap(final Object request) {
        Map<String, String> filters = new HashMap<>();
        Field[] fields = request.getClass().getDeclaredFields();
        for (var field : fields) {
            try {
                field.setAccessible(true);
                var value = field.get(request);
                if (value == null
                        || String.valueOf(value).isEmpty()
                        || value.equals(-1)
                        || String.valueOf(value).equals("[]")
                        || field.getName().equals("typeDescription")) {
                    continue;
                }
                filters.put(field.getName(), String.valueOf(value));
            } catch (Exception ex) {
                log.error(ex.toString(), ex);
            }
        }
        return filters;
    }

    public String makeStringFromFilters(Map<String, String> filters) {
        StringJoiner joiner = new StringJoiner(" AND ");
        paramsToPostgresFunction(filters).forEach(partOfQuery -> {
            joiner.add(partOfQuery);
        });
        return joiner.toString();
    }

    private List<String> paramsToPostgresFunction(Map<String, String> filters) {
        return filters.entrySet().stream().map(entry ->
                makeCondition(QueryFilters.valueOf(entry.getKey()), entry.getValue())
        ).collect(Collectors.toList());
    }

    private String makeCondition(final QueryFilters rf, final String params) {
        String value = params.trim();
        // values placed inside a quoted SQL literal get their quotes doubled
        if (rf.getLeft().endsWith("'")) {
            value = value.replace("'", "''");
        } else {
            // Rejects any unquoted value that is not a number or boolean, so it never reaches the
            // SQL text.
            requireLiteralList(value);
        }
        return rf.getColumnName() + rf.getOperator() + rf.getLeft() + value + rf.getRight();
    }

    // unquoted values must be numbers or booleans, optionally comma-separated
    private static void requireLiteralList(final String value) {
        // The -1 limit keeps trailing empty tokens, so "1," yields an empty token that BigDecimal
        // rejects with NumberFormatException.
        for (String token : value.split(",", -1)) {
            String literal = token.trim();
            if (literal.equalsIgnoreCase("true") || literal.equalsIgnoreCase("false")) {
                continue;
            }
            new BigDecimal(literal);
        }
    }
}
