package com.evneren.gugu.common.utils.string;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.Locale;

/**
 * Small string helpers: empty and equality checks, count formatting and keyword highlighting.
 */
public class StringUtil {
    /** Colour of a highlighted search keyword. */
    private static final int KEYWORD_COLOR = Color.parseColor("#ff5a5a");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Empty, or only blanks, or the text "null".
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Like isEqual, but null and "" count as the same value.
     */
    public static boolean isEqualSameAsEmpty(String a, String b) {
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }

    /**
     * An id is unset when it is empty or "0".
     */
    public static boolean isUnsetID(String id) {
        return TextUtils.isEmpty(id) || "0".equals(id.trim());
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean isPassword(String password) {
        return password != null && password.matches("^[A-Za-z0-9]{6,16}$");
    }

    public static String removeString(String str, String regex) {
        return str == null ? null : str.replaceAll(regex, "");
    }

    public static String format99Plus(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public static String format9999Plus(int count) {
        return count > 9999 ? "9999+" : String.valueOf(count);
    }

    /**
     * Counts from 10000 up are shown in units of ten thousand with one decimal, e.g. "1.2w".
     */
    public static String formatNumByChannelReport(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        return String.format(Locale.US, "%.1fw", num / 10000f);
    }

    /**
     * Seconds as m:ss.
     */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    /**
     * Colours text[start, end); a relativeSize above 0 also scales it.
     */
    public static CharSequence formatSpannable(String text, int start, int end, int color, float relativeSize) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (relativeSize > 0) {
            spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Every occurrence of keyword in text, ignoring case, in the keyword colour.
     */
    public static CharSequence formatKeyWords(String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (TextUtils.isEmpty(keyword)) {
            return builder;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), index, index + lowerKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKey, index + lowerKey.length());
        }
        return builder;
    }

    public static CharSequence parseRedWordStr(String text, String keyword, Context context) {
        return formatKeyWords(text, keyword);
    }
}
