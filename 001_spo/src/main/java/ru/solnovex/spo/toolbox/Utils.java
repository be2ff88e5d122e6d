/*
 * Small stateless helpers: time differences in seconds, parsing a 0/1 string into a list, progress
 * percentages, hex encoding and reading a whole stream into a string.
 */
package ru.solnovex.spo.toolbox;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.springframework.stereotype.Component;

@Component
public class Utils {
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Divides before taking the absolute value, so the result truncates toward zero and argument
     * order does not matter, e.g. 1999 ms apart gives 1.
     */
    public static long secondsBetween(Date d1, Date d2) {
        long seconds = Math.abs((d2.getTime() - d1.getTime()) / 1000);
        return seconds;
    }

    /**
     * Keeps only '1' and '0' characters, so "1 0,1x" gives [1, 0, 1].
     */
    public static List<Integer> createMatrix(String mt) {
        List<Integer> matrix = new ArrayList<>();
        for (int i = 0; i < mt.length(); i++) {
            char c = mt.charAt(i);
            if ('1' == c) {
                matrix.add(1);
            } else if ('0' == c) {
                matrix.add(0);
            }
        }
        return matrix;
    }

    public static int calculateProgressPercent(Number total, Number current) {
        if (total.intValue() == 0) {
            return 0;
        }
        // Not clamped: total 3 and current 2 give 100/3*2 = 66.67, truncated to 66, and a current
        // above total gives more than 100.
        return (int) (100.0 / total.longValue() * current.longValue());
    }

    /**
     * Writes two uppercase digits per byte, high nibble first, e.g. {0x0A, (byte) 0xFF} gives
     * "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String getValue(InputStream is) {
        // The \A delimiter makes the whole stream a single token; an empty stream returns "".
        Scanner scanner = new Scanner(is).useDelimiter("\\A");
        String value = "";
        if (scanner.hasNext()) {
            value = scanner.next();
        }
        return value;
    }
}
