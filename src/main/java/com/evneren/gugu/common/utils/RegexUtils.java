/*
 * Regex helpers built on Pattern.matches, which needs the whole string to match.
 */
package com.evneren.gugu.common.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegexUtils {

    private RegexUtils() {
    }

    public static final String REGEX_BLANK = "\\s*";

    public static boolean isMatch(@NonNull CharSequence str, String regex) {
        return Pattern.matches(regex, str);
    }

    /**
     * 是否为空内容
     *
     * @param str
     * @return
     */
    public static boolean isBlank(CharSequence str) {
        // Null, empty and whitespace-only text count as blank: three spaces match \\s* in full.
        return TextUtils.isEmpty(str) || isMatch(str, REGEX_BLANK);
    }


}
