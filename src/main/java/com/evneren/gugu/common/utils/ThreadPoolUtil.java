/*
 * Creates one cached thread pool on the first request and hands the same instance to every caller.
 * volatile plus the locked second check keep two racing threads from making two pools.
 */
package com.evneren.gugu.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class ThreadPoolUtil {
    private static volatile ExecutorService sExecutor;

    public static ExecutorService getInstatnce() {
        if (sExecutor == null) {
            synchronized (ThreadPoolUtil.class) {
                if (sExecutor == null) {
                    sExecutor = Executors.newCachedThreadPool();
                }
            }
        }
        return sExecutor;
    }
}
