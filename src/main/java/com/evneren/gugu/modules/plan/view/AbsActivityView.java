/*
 * Base for screen views that hold their activity only through a weak reference and build their
 * widgets by calling initView from the constructor.
 */
package com.evneren.gugu.modules.plan.view;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class AbsActivityView {
    private WeakReference<Activity> actCache;

    public AbsActivityView(Activity act) {
        this.actCache = new WeakReference<Activity>(act);
        initView(act);
    }

    public Activity getActivity() {
        return actCache != null ? actCache.get() : null;
    }

    public abstract void initView(Activity act);
}
