/*
 * Compares two day texts by parsing both with one pattern.
 */
package com.telnotix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date helpers for "yyyy-MM-dd" texts.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * 1 when the first date is after the second, -1 when before, 0 when the same day or when
     * either is not a date.
     */
    public static int compareDate(String first, String second) {
        // A new format is built per call because SimpleDateFormat keeps parse state and is not
        // safe to share across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // Only ParseException is caught, so a null text still throws.
            return Integer.signum(format.parse(first).compareTo(format.parse(second)));
        } catch (ParseException e) {
            return 0;
        }
    }
}
