/*
 * Application class that stores itself in a static field during onCreate, so getInstance returns
 * null until then. It then initializes analytics, Joda-Time for Android and Fresco. The listener
 * add and remove methods forward to the uncaught-exception handler only when one is set, and do
 * nothing otherwise.
 */
package com.evneren.gugu.utils;

import android.support.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.evneren.gugu.analytics.UMAnalyticsManager;

import net.danlew.android.joda.JodaTimeAndroid;

public class ContextUtils extends MultiDexApplication {
    private static ContextUtils instance;
    private UncaughtExceptionHandler mFhfUncaughtExceptionHandler = null;

    public static ContextUtils getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UMAnalyticsManager.initialize(this);
        JodaTimeAndroid.init(this);
        Fresco.initialize(this);
    }

    public void addOnUnCaughtExceptionListener(OnUnCaughtExceptionListener l) {
        if (mFhfUncaughtExceptionHandler != null)
            mFhfUncaughtExceptionHandler.addOnUnCaughtExceptionListener(l);
    }

    public void removeOnUnCaughtExceptionListener(OnUnCaughtExceptionListener l) {
        if (mFhfUncaughtExceptionHandler != null)
            mFhfUncaughtExceptionHandler.removeOnUnCaughtExceptionListener(l);
    }
}
