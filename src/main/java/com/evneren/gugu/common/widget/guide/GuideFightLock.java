/*
 * Process-wide flag letting one guide show at a time: request claims it, returning false if
 * already claimed; release clears it. Both are synchronized on the class.
 */
package com.evneren.gugu.common.widget.guide;

import android.support.annotation.CheckResult;

public class GuideFightLock {

    private static boolean sGlobalExist = false;

    private GuideFightLock() {
    }

    @CheckResult
    public static synchronized boolean request() {
        if (sGlobalExist) {
            return false;
        }
        sGlobalExist = true;
        return true;
    }

    public static synchronized void release() {
        if (!sGlobalExist) {
            return;
        }
        sGlobalExist = false;
    }
}
