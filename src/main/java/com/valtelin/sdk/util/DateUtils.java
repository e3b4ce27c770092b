/*
 * Date helpers based on the device's default time zone and locale. They format epoch milliseconds
 * as "yyyy-MM-dd HH:mm:ss" and test whether a timestamp falls on the current calendar day,
 * measured from the local midnight that getTodayStartMillis computes.
 */
package com.valtelin.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    public static final int MILLIS_PER_SECOND = 1000;

    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;

    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

    public static final int MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    public static final int ONE = 1;

    public static String formatTime(long timeStamp) {
        // A fresh formatter is built per call because SimpleDateFormat is not safe to share
        // between threads.
        SimpleDateFormat dataFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return dataFormat.format(timeStamp);
    }

    public static boolean isToday(final long _milliSecond) {
        final long todayStart = getTodayStartMillis();
        final boolean isAfter = (_milliSecond >= todayStart);
        // Half-open range: exactly midnight today counts, while midnight tomorrow does not.
        final boolean isBefore = (_milliSecond < (todayStart + MILLIS_PER_DAY));
        return isAfter && isBefore;
    }

    private static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        // Clears the time-of-day fields of the current moment, which leaves today's local
        // midnight.
        calendar.set(calendar.HOUR_OF_DAY, 0);
        calendar.set(calendar.SECOND, 0);
        calendar.set(calendar.MINUTE, 0);
        calendar.set(calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取当前的时间
     */
    public static String formatCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

}
