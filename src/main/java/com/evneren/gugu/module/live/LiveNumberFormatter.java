/*
 * Formats counts for display, switching to units of 万 (ten thousand) at 10000 and above.
 */
package com.evneren.gugu.module.live;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class LiveNumberFormatter {

    /**
     * 一万及以上以“万”为单位显示，一万以内不变
     *
     * @param num long
     * @return String
     */
    public static String formatW(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        } else {
            DecimalFormat formatter = new DecimalFormat("0.#");
            // Truncates rather than rounds, to one decimal: 19999 gives 1.9万, and 20000 gives 2万
            // because '#' drops a zero decimal.
            formatter.setRoundingMode(RoundingMode.DOWN);
            return formatter.format((double) num / 10000.0) + "万";
        }
    }

}
