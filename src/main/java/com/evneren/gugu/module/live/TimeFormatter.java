/*
 * Turns a millisecond duration into a clock-style string, reusing one StringBuilder and Formatter
 * for every call.
 */
package com.evneren.gugu.module.live;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatter {

    private final StringBuilder mFormatBuilder;
    private final Formatter mFormatter;

    public TimeFormatter() {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    public String stringForTime(long timeMs) {
        return stringForTime(timeMs, false);
    }

    public String stringForTime(long timeMs, boolean showHeaderZero) {
        // Milliseconds are floored to whole seconds; 3,725,000 ms gives 1:02:05, and 125,000 ms
        // gives 02:05, or 00:02:05 with showHeaderZero.
        int totalSeconds = (int) (timeMs / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Empties the builder the Formatter appends to; without this, each result would still hold
        // all earlier output.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        if (showHeaderZero) {
            return mFormatter.format("00:%02d:%02d", minutes, seconds).toString();
        }

        return mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
