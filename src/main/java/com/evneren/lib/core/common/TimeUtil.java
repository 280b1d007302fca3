/*
 * Formats the current time with fixed patterns and splits a millisecond span into zero-padded
 * hour, minute and second fields. The pattern formatters are shared static state, while the span
 * helpers use plain integer arithmetic.
 */
package com.evneren.lib.core.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {
    /**
     * These formatters are shared statics, and SimpleDateFormat is not synchronized. Each method
     * that uses them is synchronized on the class.
     */
    private static SimpleDateFormat sDefaultSdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    private static SimpleDateFormat sDefaultHumanSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static SimpleDateFormat sDefaultMS = new SimpleDateFormat("mm:ss", Locale.CHINA);
    private static SimpleDateFormat sDefaultHMS = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    public static final long SECOND_IN_MILLISECONDS = 1000L;
    public static final long MIN_IN_MILLISECONDS = 60000L;
    public static final long HOUR_IN_MILLISECONDS = 3600000L;

    /**
     * Returns a digits-only, 14-character stamp of the current moment in the default time zone.
     */
    public static synchronized String getCurrentTimeStr() {
        return sDefaultSdf.format(Calendar.getInstance().getTime());
    }

    public static synchronized String getCurrentHumanTimeStr() {
        return sDefaultHumanSdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Treats ms as an instant since the epoch, formats it in the default time zone and keeps only
     * minutes and seconds.
     */
    public static synchronized String getCurrentMSStr(long ms) {
        return sDefaultMS.format(ms);
    }

    public static synchronized String getCurrentHMSStr(long ms) {
        return sDefaultHMS.format(ms);
    }

    /**
     * Counts whole hours with no wrap: 3725000 ms gives "01" and 360000000 gives "100".
     */
    public static String getLimitHourInMilliseconds(long milliseconds) {
        return formatTimeNumber(milliseconds / HOUR_IN_MILLISECONDS);
    }

    /**
     * Gives minutes within the hour: 3725000 % 3600000 = 125000, and 125000 / 60000 = 2, so the
     * result is "02".
     */
    public static String getLimitMinInMilliseconds(long milliseconds) {
        return formatTimeNumber(milliseconds % HOUR_IN_MILLISECONDS / MIN_IN_MILLISECONDS);
    }

    /**
     * Gives seconds within the minute: 3725000 % 60000 = 5000, and 5000 / 1000 = 5, so the result
     * is "05".
     */
    public static String getLimitSecondInMilliseconds(long milliseconds) {
        return formatTimeNumber(milliseconds % MIN_IN_MILLISECONDS / SECOND_IN_MILLISECONDS);
    }

    /**
     * Prefixes values below 10 with a zero, so 7 becomes "07". Values of 10 and above are returned
     * unchanged.
     */
    private static String formatTimeNumber(long t) {
        return t >= 10 ? String.valueOf(t) : String.format(Locale.CHINA, "0%d", t);
    }

}
