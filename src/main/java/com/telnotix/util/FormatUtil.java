/*
 * Substitutes the count into the pattern; for example, "%s items" with 3 gives "3 items".
 */
package com.telnotix.util;

/**
 * Fills a "%s" text resource with a count.
 */
public final class FormatUtil {

    private FormatUtil() {
    }

    public static String format(String format, long count) {
        return String.format(format, count);
    }
}
