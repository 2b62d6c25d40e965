/*
 * Formats a millisecond duration as clock text, dropping partial seconds.
 */
package fr.drarinex.wiflix.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StringUtils {
    /**
     * For example, 3725000 ms gives 3725 s, which is 5 seconds, 2 minutes and 1 hour, so
     * "1:02:05". -65000 gives "-1:05", and -999 gives "-0:00". Under an hour the minutes are not
     * padded, and hours are not capped at 24.
     */
    public static String millisToString(long duration) {
        boolean negative = duration < 0;

        duration = Math.abs(duration);
        duration /= 1000;
        int seconds = (int) (duration % 60);
        duration /= 60;
        int minutes = (int) (duration % 60);
        duration /= 60;
        int hours = (int) duration;

        // Locale.US fixes the digit characters, and the pattern "00" pads to two digits, so 5
        // becomes "05".
        DecimalFormat f = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        f.applyPattern("00");

        String res = "";
        if (hours > 0) {
            res = (negative ? "-" : "") + hours + ":" + f.format(minutes) + ":" + f.format(seconds);
        } else {
            res = (negative ? "-" : "") + minutes + ":" + f.format(seconds);
        }
        return res;
    }
}
