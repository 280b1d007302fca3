// Stand-in for the Tencent MID SDK helper used by MTA analytics: checks ids locally, reaches no server.
package com.tencent.mid.sdk.common.util;

public final class MidHelper {
    private MidHelper() {}

    /** A mid is a non-empty id that is not all zeros. */
    public static boolean isMidValid(String mid) {
        return mid != null && mid.trim().length() > 0 && !mid.matches("0+");
    }
}
