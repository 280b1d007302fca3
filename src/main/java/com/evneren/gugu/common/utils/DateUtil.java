/*
 * Formats times as text through two shared SimpleDateFormat instances. One gives full date and
 * time using the CHINA locale; the other gives the date only, using the default locale captured
 * when the class loaded.
 */
package com.evneren.gugu.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {
	private static SimpleDateFormat sDefaultHumanSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public static String formatHumanDate(long ts){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ts);
		return sDefaultHumanSdf.format(calendar.getTime());
	}

    public static String formatDate(Object date) {
        // SimpleDateFormat.format(Object) accepts a Date or a Number of epoch milliseconds. Any
        // other type throws IllegalArgumentException.
        return sDateFormat.format(date);
    }
}
