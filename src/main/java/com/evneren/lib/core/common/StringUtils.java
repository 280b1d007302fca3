/*
 * String helpers: emptiness tests, counts shown in units of 10,000, and joining values with a
 * separator.
 */
package com.evneren.lib.core.common;

import java.text.DecimalFormat;
import java.math.RoundingMode;
import java.util.List;

public class StringUtils {

    public static boolean isStrEmpty(String str) {
        // A string of only whitespace counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * An id is unset when empty or "0".
     */
    public static boolean isUnsetID(String id) {
        // The id is trimmed first, so " 0 " counts as unset while "00" does not.
        return isStrEmpty(id) || "0".equals(id.trim());
    }

    /**
     * Counts from 10,000 up are shown in units of 10,000 ("万") with one decimal, rounded down.
     */
    public static String formatUnit(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        DecimalFormat format = new DecimalFormat("#.#");
        format.setRoundingMode(RoundingMode.DOWN);
        // Example: 15,678 gives 1.5678, which rounds down to one decimal as "1.5万". 20,000 gives
        // "2万", because # drops a zero decimal.
        return format.format(num / 10000.0) + "万";
    }

    /**
     * As {@link #formatUnit(long)}; null counts as 0.
     */
    public static String formatUnit2(Integer num) {
        return formatUnit(num == null ? 0 : num);
    }

    public static String join(List<String> list, String separator) {
        // A null list gives an empty string, and null elements print as "null".
        return list == null ? "" : join(list.toArray(), separator);
    }

    public static String join(Object[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }
}
