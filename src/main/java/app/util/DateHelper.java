/*
 * Builds a Date from year, month and day in the default time zone.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;

/** Dates built from their parts, at local midnight. */
public final class DateHelper {
    private DateHelper() {
    }

    /** The month counts from 0, as Calendar's does. */
    public static Date createDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, including the time and milliseconds, so the result is
        // midnight. Without it, the current time of day would remain. A lenient Calendar rolls
        // over, so month 12 gives January of the next year.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
