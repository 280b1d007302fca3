/*
 * Logger bound to one tag that forwards to android.util.Log only when a message's level is at or
 * above the configured threshold. The threshold starts at LEVEL_NONE, which keeps every call
 * silent until setLogLevel lowers it.
 */
package com.evneren.lib.core.common;

import android.support.annotation.IntDef;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * log filter
 */

public class LogFilter {

    /**
     * Source-only annotation that lets lint check arguments to setLogLevel; it has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LEVEL_V, LEVEL_D, LEVEL_I, LEVEL_W, LEVEL_E, LEVEL_NONE})
    public @interface LogLevelDef {
    }

    /**
     * Levels rise from 0 to 5, and each method logs when the threshold is at or below its own
     * level. Example: at LEVEL_W (3), w and e log but v, d and i do not; LEVEL_NONE (5) is above
     * every method's level.
     */
    public static final int LEVEL_V = 0;
    public static final int LEVEL_D = 1;
    public static final int LEVEL_I = 2;
    public static final int LEVEL_W = 3;
    public static final int LEVEL_E = 4;
    public static final int LEVEL_NONE = 5;

    private final String TAG;
    private int level = LEVEL_NONE;

    public LogFilter(String tag) {
        TAG = tag;
    }

    public void setLogLevel(@LogLevelDef int level) {
        this.level = level;
    }

    public void v(String msg) {
        if (level <= LEVEL_V) {
            Log.v(TAG, getLog(msg));
        }
    }

    public void v(String msg, Throwable tr) {
        if (level <= LEVEL_V) {
            Log.v(TAG, getLog(msg), tr);
        }
    }

    public void d(String msg) {
        if (level <= LEVEL_D) {
            Log.d(TAG, getLog(msg));
        }
    }

    public void d(String msg, Throwable tr) {
        if (level <= LEVEL_D) {
            Log.d(TAG, msg, tr);
        }
    }

    public void i(String msg) {
        if (level <= LEVEL_I) {
            Log.i(TAG, getLog(msg));
        }
    }

    public void i(String msg, Throwable tr) {
        if (level <= LEVEL_I) {
            Log.i(TAG, getLog(msg), tr);
        }
    }

    public void w(String msg) {
        if (level <= LEVEL_W) {
            Log.w(TAG, getLog(msg));
        }
    }

    public void w(String msg, Throwable tr) {
        if (level <= LEVEL_W) {
            Log.w(TAG, getLog(msg), tr);
        }
    }

    public void e(String msg) {
        if (level <= LEVEL_E) {
            Log.e(TAG, getLog(msg));
        }
    }

    public void e(String msg, Throwable tr) {
        if (level <= LEVEL_E) {
            Log.e(TAG, getLog(msg), tr);
        }
    }

    /**
     * Returns the message unchanged and is the one place where message text could be reshaped.
     */
    private String getLog(String msg) {
        return msg;
    }
}
