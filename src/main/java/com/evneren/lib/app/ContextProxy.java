/*
 * Starts activities for whatever host it wraps (an Activity, a framework or support Fragment, or
 * any Context), so callers need not branch on the host type. Each start method uses the host's own
 * start call. For Activity and Fragment hosts it then applies the proxy's enter/exit transition to
 * the host activity. Where a plain Context host is allowed, it gets FLAG_ACTIVITY_NEW_TASK
 * instead, since there is no activity to animate. The host is held strongly for the proxy's
 * lifetime.
 */
package com.evneren.lib.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.lib.core.common.LogUtils;

public class ContextProxy {

    /**
     * Typed as Object because the four accepted hosts share no common type; every method
     * dispatches on it with instanceof.
     */
    @NonNull
    private Object mHost;
    /**
     * Transition applied after each start from an Activity or Fragment host; a zero in either
     * value turns the transition off.
     */
    @AnimRes
    private int enterAnim = R.anim.push_left_in, exitAnim = R.anim.push_left_out;

    public ContextProxy(@NonNull Activity host) {
        mHost = host;
    }

    public ContextProxy(@NonNull Fragment host) {
        mHost = host;
    }

    public ContextProxy(@NonNull Context host) {
        mHost = host;
    }

    public ContextProxy(@NonNull android.support.v4.app.Fragment host) {
        mHost = host;
    }

    /**
     * Pass 0 for either argument to skip overridePendingTransition entirely.
     */
    public void setAnim(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    @NonNull
    public Object getHost() {
        return mHost;
    }

    @Nullable
    public Context getContext() {
        // An Activity is a Context, so an Activity host returns here. A Fragment that is not
        // attached gets null from getActivity.
        if (mHost instanceof Context) {
            return (Context) mHost;
        } else if (mHost instanceof Fragment) {
            return ((Fragment) mHost).getActivity();
        } else if (mHost instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) mHost).getActivity();
        }
        return null;
    }

    public void startActivity(@NonNull Intent intent) {
        // Activity is tested before Context because every Activity is also a Context and would
        // otherwise take the new-task path without a transition.
        if (mHost instanceof Activity) {
            ((Activity) mHost).startActivity(intent);
            if (enterAnim != 0 && exitAnim != 0) {
                ((Activity) mHost).overridePendingTransition(enterAnim, exitAnim);
            }
        } else if (mHost instanceof Context) {
            // A non-activity Context needs a new task to start an activity; the flag is added to
            // the caller's own Intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Context) mHost).startActivity(intent);
        } else if (mHost instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) mHost).startActivity(intent);
            // Fetched after the start call; when the fragment is detached this is null and the
            // transition is skipped.
            final Activity activity = ((android.support.v4.app.Fragment) mHost).getActivity();
            if (activity != null && enterAnim != 0 && exitAnim != 0) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        } else if (mHost instanceof Fragment) {
            ((Fragment) mHost).startActivity(intent);
            final Activity activity = ((Fragment) mHost).getActivity();
            if (activity != null && enterAnim != 0 && exitAnim != 0) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        } else {
            // Reached only when no branch matches the host; the intent is dropped and only a log
            // entry records it.
            LogUtils.e("startActivity is failed.");
        }
    }

    /**
     * There is no Context branch here: a plain Context cannot receive a result, so such a host
     * falls through to the error log and nothing starts.
     */
    public void startActivityForResult(@NonNull Intent intent, int requestCode) {
        if (mHost instanceof Activity) {
            ((Activity) mHost).startActivityForResult(intent, requestCode);
            if (enterAnim != 0 && exitAnim != 0) {
                ((Activity) mHost).overridePendingTransition(enterAnim, exitAnim);
            }
        } else if (mHost instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) mHost).startActivityForResult(intent, requestCode);
            final Activity activity = ((android.support.v4.app.Fragment) mHost).getActivity();
            if (activity != null && enterAnim != 0 && exitAnim != 0) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        } else if (mHost instanceof Fragment) {
            ((Fragment) mHost).startActivityForResult(intent, requestCode);
            final Activity activity = ((Fragment) mHost).getActivity();
            if (activity != null && enterAnim != 0 && exitAnim != 0) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        } else {
            LogUtils.e("startActivityForResult is failed.");
        }
    }

    /**
     * Same as startActivityForResult, except a plain Context host still starts the activity, as a
     * new task with requestCode ignored and no result delivered.
     */
    public void startActivityForResultFroce(@NonNull Intent intent, int requestCode) {
        if (mHost instanceof Activity) {
            ((Activity) mHost).startActivityForResult(intent, requestCode);
            if (enterAnim != 0 && exitAnim != 0) {
                ((Activity) mHost).overridePendingTransition(enterAnim, exitAnim);
            }
        } else if (mHost instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) mHost).startActivityForResult(intent, requestCode);
            final Activity activity = ((android.support.v4.app.Fragment) mHost).getActivity();
            if (activity != null && enterAnim != 0 && exitAnim != 0) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        } else if (mHost instanceof Fragment) {
            ((Fragment) mHost).startActivityForResult(intent, requestCode);
            final Activity activity = ((Fragment) mHost).getActivity();
            if (activity != null && enterAnim != 0 && exitAnim != 0) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        } else if (mHost instanceof Context) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Context) mHost).startActivity(intent);
        } else {
            LogUtils.e("startActivityForResult is failed.");
        }
    }
}
