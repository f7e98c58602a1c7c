/*
 * Date and time formatting for API answers.
 */
package com.vmware.loginsight.commons;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class DateTimeUtils {

    /** Locale of the dates the API writes. */
    public static final Locale DEFAULT_API_DATE_LOCALE = Locale.US;

    private static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'", DEFAULT_API_DATE_LOCALE).withZone(ZoneOffset.UTC);

    private DateTimeUtils() {
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss UTC"; zero or less (not set) gives "".
     */
    public static String convertLongToFormattedDate(long millis) {
        return millis <= 0 ? "" : FORMAT.format(Instant.ofEpochMilli(millis));
    }
}
