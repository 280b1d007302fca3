package com.evneren.gugu.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners when the app is about to go down on an uncaught exception, then
 * hands the exception on to the handler that was there before.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final List<OnUnCaughtExceptionListener> mListeners = new CopyOnWriteArrayList<OnUnCaughtExceptionListener>();
    private final Thread.UncaughtExceptionHandler mPrevious;

    public UncaughtExceptionHandler() {
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void addOnUnCaughtExceptionListener(OnUnCaughtExceptionListener l) {
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeOnUnCaughtExceptionListener(OnUnCaughtExceptionListener l) {
        mListeners.remove(l);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        for (OnUnCaughtExceptionListener l : mListeners) {
            l.dispatchException();
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(t, e);
        }
    }
}
