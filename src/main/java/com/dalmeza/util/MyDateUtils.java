/*
 * Converts millisecond timestamps to and from day-aligned values and formats them for display. A
 * normalized date is a whole number of days since the epoch. Today's normalized value shifts the
 * current time by the default zone's offset before truncating. getFriendlyDateString reverses that
 * shift, then picks a format by comparing day counts: today or a full-date request gets weekday
 * plus date, dates under seven days past today get a weekday name, and later dates get an
 * abbreviated form.
 */
package com.dalmeza.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MyDateUtils {

    public static final long DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(1);

    public static long getNormalizedUtcDateForToday() {
        long utcNow = System.currentTimeMillis();

        // Adding the offset makes truncation cut at local midnight; e.g. at 23:00 UTC in a UTC+2
        // zone, the result is already the next day.
        long offsetFromUtc = TimeZone.getDefault().getOffset(utcNow);
        long currentLocalTimeInMillis = utcNow + offsetFromUtc;

        // toDays truncates, dropping the time of day.
        long daysSinceEpochLocal = TimeUnit.MILLISECONDS.toDays(currentLocalTimeInMillis);
        long millisFromEpochToTodayAtMidnightLocal = TimeUnit.DAYS.toMillis(daysSinceEpochLocal);
        return millisFromEpochToTodayAtMidnightLocal;
    }

    private static long elapsedDaysSinceEpoch(long utcDate) {
        return TimeUnit.MILLISECONDS.toDays(utcDate);
    }

    public static long normalizeDate(long date) {
        // Truncates in UTC terms; unlike today's value, no zone offset is applied.
        return elapsedDaysSinceEpoch(date) * DAY_IN_MILLIS;
    }

    public static boolean isDateNormalized(long millisSinceEpoch) {
        // True only for exact day multiples; e.g. 86,400,000 passes and 86,400,001 does not.
        return millisSinceEpoch % DAY_IN_MILLIS == 0;
    }

    private static long getLocalMidnightFromNormalizedUtcDate(long normalizedUtcDate) {
        long offsetAtUtcMidnight = TimeZone.getDefault().getOffset(normalizedUtcDate);

        // Subtracting the offset, taken at that same instant, gives the instant of local midnight
        // for the date.
        return normalizedUtcDate - offsetAtUtcMidnight;
    }
    public static String getFriendlyDateString(Context context, long dateInMillis, boolean showFullDate) {
        long localDate = getLocalMidnightFromNormalizedUtcDate(dateInMillis);

        long daysFromEpochToProvidedDate = elapsedDaysSinceEpoch(localDate);

        long daysFromEpochToToday = elapsedDaysSinceEpoch(System.currentTimeMillis());
        if (daysFromEpochToProvidedDate == daysFromEpochToToday || showFullDate) {
            String dayName = getDayName(context, localDate);
            String readableDate = getReadableDateString(context, localDate);

            // A difference below 2 covers today, tomorrow and every past date; the replace puts
            // getDayName's result in place of the formatter's weekday.
            if (daysFromEpochToProvidedDate - daysFromEpochToToday < 2) {
                String localizedDayName = new SimpleDateFormat("EEEE").format(
                        localDate);
                return readableDate.replace(localizedDayName, dayName);
            } else {
                return readableDate;
            }
        } else if (daysFromEpochToProvidedDate < daysFromEpochToToday + 7) {
            return getDayName(context, localDate);
        } else {
            // Shows weekday, month and day, all abbreviated, without the year.
            int flags = DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_NO_YEAR
                    | DateUtils.FORMAT_ABBREV_ALL
                    | DateUtils.FORMAT_SHOW_WEEKDAY;

            return DateUtils.formatDateTime(context, localDate, flags);
        }
    }
    private static String getReadableDateString(Context context, long normalizedDate) {
        int flags = DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_NO_YEAR
                | DateUtils.FORMAT_SHOW_WEEKDAY;

        return DateUtils.formatDateTime(context, normalizedDate, flags);
    }
    private static String getDayName(Context context, long dateInMillis) {
        long daysFromEpochToProvidedDate = elapsedDaysSinceEpoch(dateInMillis);

        long daysFromEpochToToday = elapsedDaysSinceEpoch(System.currentTimeMillis());

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");

        // Gives the full weekday name in the default locale and time zone.
        return dayFormat.format(dateInMillis);
    }

}
