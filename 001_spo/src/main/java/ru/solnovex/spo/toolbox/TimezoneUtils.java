/*
 * Converts timezone IDs to whole-hour offsets and rewrites "GMT±hh:mm" strings as Etc zone IDs.
 */
package ru.solnovex.spo.toolbox;

import java.util.TimeZone;

public class TimezoneUtils {

    public static int getHoursOffset(String timezoneId) {
        TimeZone tz = TimeZone.getTimeZone(timezoneId);
        // Integer division truncates toward zero, e.g. +05:30 gives 5.
        return tz.getRawOffset() / 1000 / 60 / 60;
    }

    public static String normalizeTimezone(String tz) {
        if (null == tz) {
            return "";
        }
        if (tz.startsWith("GMT+") || tz.startsWith("GMT-")) {
            // "GMT+03:00" becomes "Etc/GMT+3" and then "Etc/GMT-3", because Etc IDs invert the
            // sign; minutes are dropped.
            tz = "Etc/" + tz.split(":")[0].replace("+0", "+").replace("-0", "-");
            if (tz.contains("+")) {
                tz = tz.replace("+", "-");
            } else {
                tz = tz.replace("-", "+");
            }
        }
        return tz;
    }
}
