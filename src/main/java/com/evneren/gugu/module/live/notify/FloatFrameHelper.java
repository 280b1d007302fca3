/*
 * Shows a FloatFrameView as a banner at the top of an activity's content frame, plays an enter
 * animation, and takes the banner away after a timeout. with() keeps one helper per activity as a
 * tag on the content view. Callers must bind() a view before each show(), and may set anim() and
 * duration() first. show() inserts the view, starts the in animation and posts a delayed stop
 * message. TimerHandler then calls dismiss(), which runs the out animation; that animation's end
 * listener removes the view and clears the binding. The bound view's own dismiss() comes back here
 * through OnActionCallback.
 */
package com.evneren.gugu.module.live.notify;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

import java.lang.ref.WeakReference;

public class FloatFrameHelper implements FloatFrameView.OnActionCallback {

    /**
     * Enter and exit animations that show() loads when anim() was not called beforehand.
     */
    private static final Pair<Integer, Integer> defAnim = Pair.create(R.anim.anim_in, R.anim.anim_out);

    private static final int MESSAGE_STOP = 1;

    private Activity mHost;
    private FrameLayout mRootView;
    private FloatFrameView mContentView;
    /**
     * Time in milliseconds from show() until the automatic dismiss, 5000 unless duration() changes
     * it.
     */
    private long duration = 5000;

    private Animation mInAnim, mOutAnim;
    /**
     * Only the out animation's listener sets this, so a second dismiss() while the exit animation
     * runs does not restart it.
     */
    private boolean isAnimationPlaying;
    private boolean isShowing;
    private TimerHandler mAnimHandler;

    private FloatFrameHelper() {
    }

    /**
     * Looks for a helper stored on android.R.id.content and creates and stores one only when the
     * tag is missing or of another type. Repeated calls for the same activity therefore share one
     * helper and its showing state.
     */
    public static FloatFrameHelper with(@NonNull Activity activity) {
        FloatFrameHelper helper;
        View decorView = activity.getWindow().getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        if (contentView.getTag(R.id.float_frame_helper) == null || !(contentView.getTag(R.id.float_frame_helper) instanceof FloatFrameHelper)) {
            helper = new FloatFrameHelper(activity);
            contentView.setTag(R.id.float_frame_helper, helper);
        } else {
            helper = (FloatFrameHelper) contentView.getTag(R.id.float_frame_helper);
        }
        return helper;
    }

    private FloatFrameHelper(Activity activity) {
        this.mHost = activity;
        this.mRootView = (FrameLayout) activity.findViewById(android.R.id.content);
        mAnimHandler = new TimerHandler(this);
    }

    /**
     * If a view is on screen, removeView() first cancels its pending stop message and detaches it.
     * The new view is then stored and given this helper as its callback.
     */
    public FloatFrameHelper bind(@NonNull FloatFrameView contentView) {
        if (isShowing) {
            removeView();
        }
        this.mContentView = contentView;
        mContentView.setOnActionCallback(this);
        return this;
    }

    /**
     * Only the out animation gets mAnimEndListener, because the view must stay attached until the
     * exit has finished.
     */
    public FloatFrameHelper anim(@AnimRes int animIn, @AnimRes int animOut) {
        this.mInAnim = AnimationUtils.loadAnimation(mHost, animIn);
        this.mOutAnim = AnimationUtils.loadAnimation(mHost, animOut);
        mOutAnim.setAnimationListener(mAnimEndListener);
        return this;
    }

    public FloatFrameHelper duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * removeView() nulls mContentView after every dismissal, so bind() must be called again before
     * each show(), or this throws.
     */
    public void show() {
        if (mContentView == null) {
            throw new NullPointerException("u should call bind(FloatFrameView contentView) before!");
        }
        if (mInAnim == null) mInAnim = AnimationUtils.loadAnimation(mHost, defAnim.first);
        if (mOutAnim == null) {
            mOutAnim = AnimationUtils.loadAnimation(mHost, defAnim.second);
            mOutAnim.setAnimationListener(mAnimEndListener);
        }
        if (!isShowing) insertView();
        fadeIn();
        mAnimHandler.sendEmptyMessageDelayed(MESSAGE_STOP, duration);
    }

    private void fadeOut() {
        // The null check covers a dismiss() that arrives after the view was already removed and
        // unbound.
        if (mContentView != null) mContentView.startAnimation(mOutAnim);
    }

    private void fadeIn() {
        mContentView.startAnimation(mInAnim);
    }

    /**
     * Marks the banner as showing, then adds it with 10dp side margins and a 10dp top margin,
     * centred at the top. On Lollipop and later the top margin also gets the content frame's
     * offset. Example: a frame at y = 72px and 10dp = 30px give topMargin = 102px.
     */
    private void insertView() {
        isShowing = true;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.leftMargin = DisplayUtils.dp2px(10);
        layoutParams.rightMargin = DisplayUtils.dp2px(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.topMargin = DisplayUtils.dp2px(10) + getStatusBarHeight();
        } else {
            layoutParams.topMargin = DisplayUtils.dp2px(10);
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mRootView.addView(mContentView, layoutParams);
    }

    /**
     * Cancels the pending stop message and nulls the reference, so a late timer or listener cannot
     * act on a detached view.
     */
    private void removeView() {
        isShowing = false;
        mAnimHandler.removeMessages(MESSAGE_STOP);
        mRootView.removeView(mContentView);
        mContentView = null;
    }

    @Override
    public void dismiss() {
        if (!isAnimationPlaying) {
            fadeOut();
        }
    }

    /**
     * Takes the content frame's y position in the window as the offset. If that is 0 or less (not
     * laid out yet, or drawn from the window top), it falls back to
     * DisplayUtils.getStatusHeightPx().
     */
    private int getStatusBarHeight() {
        int loc[] = {-1, -1};
        mRootView.getLocationInWindow(loc);
        int y = loc[1];
        if (y <= 0) {
            y = DisplayUtils.getStatusHeightPx();
        }
        return y;
    }

    /**
     * Attached only to the out animation, so removal and the playing flag follow the exit
     * animation alone.
     */
    private Animation.AnimationListener mAnimEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimationPlaying = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            removeView();
            isAnimationPlaying = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Holds the helper through a WeakReference, so a delayed stop message does not by itself keep
     * the helper reachable.
     */
    private static class TimerHandler extends Handler {
        private WeakReference<FloatFrameHelper> mHelperRef;

        TimerHandler(FloatFrameHelper helper) {
            mHelperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_STOP) {
                // The message is dropped if the helper has already been collected.
                if (mHelperRef != null && mHelperRef.get() != null) mHelperRef.get().dismiss();
            }
        }
    }

}
