/*
 * Formats the current time and millisecond durations as strings. The current-time methods use
 * shared static SimpleDateFormat instances with the China locale. The three getLimit methods split
 * a millisecond count into hour, minute and second fields, each padded to at least two digits.
 */
package com.evneren.gugu.libraries.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {
    public static final long SECOND_IN_MILLISECONDS = 1000;
    public static final long MIN_IN_MILLISECONDS = 60 * SECOND_IN_MILLISECONDS;
    public static final long HOUR_IN_MILLISECONDS = 60 * MIN_IN_MILLISECONDS;

    /**
     * 分隔符：20161128172526
     */
    private static SimpleDateFormat sDefaultSdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    /**
     * 分隔符：2016-11-28 17:25:26
     */
    private static SimpleDateFormat sDefaultHumanSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * 分隔符：59:59
     */
    private static SimpleDateFormat sDefaultMS = new SimpleDateFormat("mm:ss", Locale.CHINA);
    /**
     * 分隔符：23:59:59
     */
    private static SimpleDateFormat sDefaultHMS = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /**
     * 获取当前时间格式为"yyyyMMddHHmmss"
     *
     * @return 字符串
     */
    public static String getCurrentTimeStr() {
        return sDefaultSdf.format(Calendar.getInstance().getTime());
    }

    public static String getCurrentHumanTimeStr() {
        return sDefaultHumanSdf.format(Calendar.getInstance().getTime());
    }

    public static String getCurrentMSStr(long milliseconds) {
        // The value is formatted as an instant since the epoch in the default time zone, so for a
        // duration under an hour 125000 ms gives "02:05".
        return sDefaultMS.format(milliseconds);
    }

    public static String getCurrentHMSStr(long milliseconds) {
        // HH reads the hour in the default time zone, so in a UTC+8 zone 0 ms gives "08:00:00".
        return sDefaultHMS.format(milliseconds);
    }

    public static String getLimitHourInMilliseconds(long milliseconds) {
        // Hours do not wrap at 24, so 90000000 ms gives "25".
        return formatTimeNumber(milliseconds / (HOUR_IN_MILLISECONDS));
    }

    public static String getLimitMinInMilliseconds(long milliseconds) {
        // 3725000 ms leaves 125000 after removing whole hours, and dividing by 60000 gives 2,
        // which is shown as "02".
        return formatTimeNumber((milliseconds % HOUR_IN_MILLISECONDS) / MIN_IN_MILLISECONDS);
    }

    public static String getLimitSecondInMilliseconds(long milliseconds) {
        return formatTimeNumber((milliseconds % MIN_IN_MILLISECONDS) / SECOND_IN_MILLISECONDS);
    }

    private static String formatTimeNumber(long timeNumber) {
        // Values below 10 get a leading zero, so 5 becomes "05"; 10 and above print as they are.
        return timeNumber >= 10 ? String.valueOf(timeNumber) : String.format(Locale.CHINA, "0%d", timeNumber);
    }
}
