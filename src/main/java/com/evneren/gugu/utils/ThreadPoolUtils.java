/*
 * Keeps one lazily made instance that wraps a fixed pool of three threads, so addTask runs up to
 * three tasks at once and queues the rest.
 */
package com.evneren.gugu.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background pool for the database imports.
 */
public class ThreadPoolUtils {

    private static ThreadPoolUtils sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    private ThreadPoolUtils() {
    }

    /**
     * Synchronized so that two first callers cannot build two pools.
     */
    public static synchronized ThreadPoolUtils getThreadPool() {
        if (sInstance == null) {
            sInstance = new ThreadPoolUtils();
        }
        return sInstance;
    }

    public void addTask(Runnable task) {
        mExecutor.execute(task);
    }
}
