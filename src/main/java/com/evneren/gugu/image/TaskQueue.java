package com.evneren.gugu.image;

import android.content.Context;

import java.util.HashMap;

/**
 * Keeps, for each screen that registers in onCreate, whether its picture tasks may run: they
 * pause and resume with the screen and are forgotten when it is destroyed.
 */
public enum TaskQueue {
    TASK_QUEUE;

    private final HashMap<Context, Boolean> mRunning = new HashMap<Context, Boolean>();

    public synchronized void onCreate(Context context) {
        mRunning.put(context, true);
    }

    public synchronized void pauseAllTask(Context context) {
        mRunning.put(context, false);
    }

    public synchronized void resumeAllTask(Context context) {
        mRunning.put(context, true);
    }

    public synchronized void destroyAllTask(Context context) {
        mRunning.remove(context);
    }

    public synchronized boolean isRunning(Context context) {
        return Boolean.TRUE.equals(mRunning.get(context));
    }
}
