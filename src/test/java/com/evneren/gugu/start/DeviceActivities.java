package com.evneren.gugu.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's activity manager as the host gives it (src/test/resources/robolectric.properties names it):
 * an activity started for a result hands its result, when it finishes, to the activity that started it,
 * which gets it on its looper as on a device (onActivityResult, or its fragment's; a caller that is stopped gets it
 * as it restarts, after its onStart and before its onResume, so its fragments are started). Robolectric leaves that
 * to the test (ShadowActivity.receiveResult); the start's runs have no test to do it. And as a device's activity
 * manager gives an app its own task (getRunningTasks), the app's task is listed while it has activities (see tasks).
 * A capture for the device's camera app (DeviceCamera) is answered by it, its result handed back the same way.
 */
@Implements(Activity.class)
public class DeviceActivities extends ShadowActivity {
    /** The activities waiting for a result, by the intent they started for it; emptied with each install. */
    private static final Map<Intent.FilterComparison, Activity> waiting = new HashMap<>();

    static void forget() {
        waiting.clear();
    }

    /** The app's running task, from its first activity not destroyed (the base) to its latest (the top). */
    static void tasks(Application app) {
        List<Activity> alive = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(new Lifecycle() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                alive.add(activity);
                list(app, alive);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                alive.remove(activity);
                list(app, alive);
            }
        });
    }

    private static void list(Application app, List<Activity> alive) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!alive.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = alive.get(0).getComponentName();
            task.topActivity = alive.get(alive.size() - 1).getComponentName();
            task.numActivities = alive.size();
            tasks.add(task);
        }
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    @Implementation
    protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (requestCode >= 0) {
            waiting.put(new Intent.FilterComparison(intent), realActivity);
        }
        reflector(Real.class, realActivity).startActivityForResult(intent, requestCode, options);
        if (requestCode >= 0 && DeviceCamera.answers(realActivity, intent)) {
            // the device's camera app takes the photo or the video, and its result comes back as it closes
            new Handler(Looper.getMainLooper()).post(() -> {
                Intent taken = DeviceCamera.take(realActivity, intent);
                deliver(intent, taken == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, taken);
            });
        }
    }

    @Implementation
    @Override
    protected void finish() {
        boolean finished = realActivity.isFinishing();
        super.finish();
        Intent request = realActivity.getIntent();
        if (finished || request == null || !waiting.containsKey(new Intent.FilterComparison(request))) {
            return;
        }
        deliver(request, getResultCode(), getResultIntent());
    }

    /** Hands the result of the request to the activity waiting for it, on the main looper. */
    private static void deliver(Intent request, int code, Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity caller = waiting.get(new Intent.FilterComparison(request));
            if (caller == null || caller.isDestroyed()) {
                return;
            }
            if (!reflector(Real.class, caller).getStopped()) {
                Shadows.shadowOf(caller).receiveResult(request, code, data);
                return;
            }
            // a stopped caller gets it as it restarts, once started and before it resumes
            caller.registerActivityLifecycleCallbacks(new Lifecycle() {
                @Override
                public void onActivityPostStarted(Activity activity) {
                    caller.unregisterActivityLifecycleCallbacks(this);
                    Shadows.shadowOf(caller).receiveResult(request, code, data);
                }
            });
        });
    }

    /** A result handed over (by the host, or by a test itself) is handed over once. */
    @Override
    public void receiveResult(Intent requestIntent, int resultCode, Intent resultIntent) {
        waiting.remove(new Intent.FilterComparison(requestIntent));
        super.receiveResult(requestIntent, resultCode, resultIntent);
    }

    /** Lifecycle callbacks that do nothing unless overridden. */
    private abstract static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    @ForType(Activity.class)
    interface Real {
        @Direct
        void startActivityForResult(Intent intent, int requestCode, Bundle options);

        @Accessor("mStopped")
        boolean getStopped();
    }
}
