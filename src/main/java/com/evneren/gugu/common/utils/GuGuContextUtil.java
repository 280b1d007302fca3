/*
 * Keeps process-wide app state, filled in by activity lifecycle callbacks registered once by init.
 * Those callbacks track how many activities are started, keep a weak reference to the last resumed
 * activity, flag whether a HomeActivity exists, and register and unregister each activity with
 * GZQRouter. init must run before get and getApplication. isRunningForeground and isHomeStated
 * only read that state, and runOnMainThread sends work to the main looper.
 */
package com.evneren.gugu.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.modules.home.activity.HomeActivity;

import java.lang.ref.WeakReference;

public class GuGuContextUtil {

    private Application application;
    /**
     * Started minus stopped activities. It is above zero while any activity is between onStart and
     * onStop.
     */
    private int activityCount = 0;

    private static GuGuContextUtil sGuGuContextUtil;
    private static Handler mainHandler;

    /**
     * A weak reference, so holding it does not keep a finished activity in memory.
     */
    private WeakReference<Activity> mCurrentAct;

    private static boolean isHomeStated = false;

    private GuGuContextUtil() {
        
    }

    /**
     * Only the first call stores the Application and registers the callbacks. Later calls, even
     * with a different Application, do nothing.
     */
    public static void init(final Application application) {
        if (sGuGuContextUtil == null) {
            synchronized (GuGuContextUtil.class) {
                if (sGuGuContextUtil == null) {
                    sGuGuContextUtil = new GuGuContextUtil();
                    sGuGuContextUtil.application = application;
                    sGuGuContextUtil.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            if (activity instanceof HomeActivity) {
                                isHomeStated = true;
                            }
                            // Every created activity is registered with the router and
                            // unregistered in onActivityDestroyed, so each set is matched by one
                            // unset.
                            GZQRouter.getInstance().set(activity);
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            sGuGuContextUtil.activityCount++;
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            // Replaced on each resume and never cleared on pause, so it can point
                            // to an activity that is paused but not yet destroyed.
                            sGuGuContextUtil.mCurrentAct = new WeakReference<Activity>(activity);
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {

                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            sGuGuContextUtil.activityCount--;
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            if (activity instanceof HomeActivity) {
                                isHomeStated = false;
                            }
                            GZQRouter.getInstance().unset(activity);
                        }
                    });
                }
            }
        }
    }

    /**
     * Throws IllegalStateException if init has not run yet.
     */
    public static GuGuContextUtil get() {
        if (sGuGuContextUtil == null) {
            throw new IllegalStateException("You should call init method first.");
        }
        return sGuGuContextUtil;
    }

    public static Application getApplication() {
        return get().application;
    }

    /**
     * Created lazily with double-checked locking and bound to the main looper, so any thread can
     * use it to post to the UI thread.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (GuGuContextUtil.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * On the main thread the runnable runs at once, before this method returns. On any other
     * thread it is posted and runs later.
     */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(r);
        } else {
            r.run();
        }
    }

    /**
     * Returns null before any activity has resumed, or once the last resumed activity has been
     * garbage-collected.
     */
    public Activity getCurrentActivity() {
        return mCurrentAct != null ? mCurrentAct.get() : null;
    }

    /**
     * Returns false before init rather than throwing, unlike get.
     */
    public static boolean isRunningForeground() {
        return sGuGuContextUtil != null && sGuGuContextUtil.activityCount > 0;
    }

    /**
     * 首页是否启动
     *
     * @return
     */
    public static boolean isHomeStated() {
        // A single flag, not a count: the creation of any HomeActivity sets it and the destruction
        // of any HomeActivity clears it.
        return isHomeStated;
    }
}
