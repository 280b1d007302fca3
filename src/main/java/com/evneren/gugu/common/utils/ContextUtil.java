/*
 * Keeps one process-wide instance, made by init and fed by activity lifecycle callbacks. A started
 * counter records whether any activity is visible, and a weak reference holds the last resumed
 * activity. The static accessors go through getInstance, so they throw before init. The
 * main-thread Handler is built lazily and does not depend on init.
 */
package com.evneren.gugu.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evneren.gugu.ApplicationDelegate;
import com.evneren.gugu.common.interfaces.IDialogManager;

import java.lang.ref.WeakReference;

/**
 * Process-wide access to the application, the main thread and the resumed activity. init is
 * called once by ApplicationDelegate.
 */
public class ContextUtil {
    private static ContextUtil sInstance;
    private static Handler mainHandler;

    private final Application application;
    /**
     * Goes up on each start and down on each stop; above zero means some activity is started.
     * Example: A starts (1), B starts (2), A stops (1).
     */
    private int startedCount = 0;
    /**
     * Held weakly so this static holder does not keep a resumed activity alive.
     */
    private WeakReference<Activity> mCurrentAct;

    private ContextUtil(Application application) {
        this.application = application;
    }

    public static void init(ApplicationDelegate delegate) {
        // A repeat call keeps the first instance and registers no second set of callbacks.
        if (sInstance != null) {
            return;
        }
        sInstance = new ContextUtil(delegate.getApplication());
        delegate.registerActivityLifecycleCallback(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sInstance.startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sInstance.mCurrentAct = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sInstance.startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compares by identity, so destroying an older activity after a newer one has
                // resumed leaves the newer reference in place.
                if (sInstance.mCurrentAct != null && sInstance.mCurrentAct.get() == activity) {
                    sInstance.mCurrentAct = null;
                }
            }
        });
    }

    /**
     * Throws until init has run.
     */
    public static ContextUtil getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("You should call init method first.");
        }
        return sInstance;
    }

    public static Application getApplication() {
        return getInstance().application;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (ContextUtil.class) {
                // The second check under the class lock makes two racing threads build a single
                // Handler.
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Runs inline on the main thread, posts otherwise.
     */
    public static void runOnMainThread(Runnable r) {
        // Compares loopers rather than threads; a background thread without a looper gets null
        // here and so posts.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(r);
        } else {
            r.run();
        }
    }

    public static boolean isRunningForeground() {
        // Returns false instead of throwing when init has not run.
        return sInstance != null && sInstance.startedCount > 0;
    }

    public Activity getCurrentActivity() {
        return mCurrentAct != null ? mCurrentAct.get() : null;
    }

    /**
     * The loading dialogs of the resumed activity; does nothing when that activity has none.
     */
    public IDialogManager getDialogManager() {
        final Activity activity = getCurrentActivity();
        if (activity instanceof IDialogManager) {
            return (IDialogManager) activity;
        }
        // Callers get an object whose methods do nothing, so they need no null check; a new one is
        // made on each call.
        return new IDialogManager() {
            @Override
            public void showLoadingDialog() {
            }

            @Override
            public void showLoadingDialog(String msg, boolean isCancelable) {
            }

            @Override
            public void showLoadingDialog(String msg, boolean isCancelable, boolean isCanceledOnTouchOutside) {
            }

            @Override
            public void dismissLoadingDialog() {
            }
        };
    }
}
