/*
 * Slides this layout's content down by up to slideMaxHeight pixels when the user drags vertically
 * from inside a handle view, and settles it expanded or collapsed on release. The slide offset
 * lives in currentSlideY and goes through setSlideY, which applies it as top padding or hands it
 * to an OnSlideChangedListener instead. On each DOWN, onInterceptTouchEvent records whether the
 * touch hit the handle and takes over once movement passes the touch slop. onTouchEvent then moves
 * the offset with the finger, and on UP or CANCEL runs a ValueAnimator chosen by fling speed or by
 * the halfway point. The animator's end callback commits the result through setExpanded.
 */
package com.evneren.gugu.module.store.clothing.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.evneren.gugu.R;

public class SlideDrawerLayout extends FrameLayout {
    /**
     * Y position of the last event in view-local coordinates, reset on DOWN and advanced after
     * each applied drag step so each MOVE adds only its own delta.
     */
    private int mLastMotionY;
    private int mTouchSlop;
    private VelocityTracker velocityTracker;

    private float minFlingVelocity;
    /**
     * Minimum speed, in pixels per second, for the settle animation: three times the fling
     * threshold, which is itself twice the system minimum.
     */
    private float minAnimFlingVelocity;

    @IdRes
    private int handleViewId = View.NO_ID;
    @Nullable
    private View handleView = null;
    @Nullable
    private Rect handleViewRect = null;
    @Px
    private int slideMaxHeight = 0;
    /**
     * 0 means collapsed and slideMaxHeight means expanded; setSlideY keeps it within that range.
     */
    private int currentSlideY = 0;

    /**
     * Set on every DOWN from the handle hit test; when false, onTouchEvent rejects the whole
     * gesture.
     */
    private boolean shouldHandle = false;
    private boolean isBeingDragged = false;
    /**
     * Changes only through setExpanded, so it holds the last settled state rather than the
     * position during a drag.
     */
    private boolean isExpand = true;
    private boolean enableSlide = true;

    @Nullable
    private OnSlideChangedListener onSlideChangedListener;

    private ValueAnimator animator;

    public SlideDrawerLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public SlideDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SlideDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideDrawerLayout);
            // index 0: handle view id, index 1: maximum slide height
            final int resId = typedArray.getResourceId(0, View.NO_ID);
            slideMaxHeight = typedArray.getDimensionPixelSize(1, 0);
            typedArray.recycle();
            if (resId > 0) {
                handleViewId = resId;
            }
            // currentSlideY is still 0 here, so with a positive height the layout starts expanded
            // at slideMaxHeight.
            setSlideY(slideMaxHeight);
        }
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 2.0f;
        minAnimFlingVelocity = minFlingVelocity * 3;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The handle is looked up among this layout's descendants once and kept across later
        // attaches.
        if (this.handleView == null && handleViewId != View.NO_ID) {
            this.handleView = findViewById(handleViewId);
        }
    }

    private boolean inHandleViewRect(int x, int y) {
        if (handleView != null) {
            final int[] location = new int[2];
            handleView.getLocationInWindow(location);
            final int left = location[0];
            final int top = location[1];
            // The rect is rebuilt only when the handle's window location has a positive
            // coordinate; otherwise the previous rect is reused, and with no rect yet the hit test
            // fails.
            if (left > 0 || top > 0) {
                final int width = handleView.getWidth();
                final int height = handleView.getHeight();
                if (handleViewRect == null) {
                    handleViewRect = new Rect();
                }
                handleViewRect.left = left;
                handleViewRect.right = left + width;
                handleViewRect.top = top;
                handleViewRect.bottom = top + height;
            }
        }
        // Compared against the raw event coordinates passed in, because the rect is built from the
        // handle's absolute location rather than from this view's local space.
        return handleViewRect != null && handleViewRect.contains(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (slideMaxHeight <= 0 || !enableSlide) {
            return false;
        }

        final int action = ev.getAction();
        // Once a drag has started every MOVE is stolen, and MOVEs of gestures that began outside
        // the handle always go to the children.
        if (action == MotionEvent.ACTION_MOVE && isBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !shouldHandle) {
            return false;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                final int y = (int) ev.getY();
                // With a slop of 16, a DOWN at 200 followed by a MOVE to 220 starts the drag,
                // stores 220 and stops ancestors from taking the gesture.
                if (Math.abs(y - mLastMotionY) > mTouchSlop) {
                    // Stops any settle animation so the finger takes over from the current offset.
                    cancelAnim();
                    isBeingDragged = true;
                    mLastMotionY = y;
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = (int) ev.getY();
                isBeingDragged = false;
                shouldHandle = inHandleViewRect((int) ev.getRawX(), (int) ev.getRawY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isBeingDragged = false;
                break;
            default:
                break;
        }

        return isBeingDragged;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on DOWN when the handle was missed means the rest of that gesture is not
        // delivered here.
        if (!shouldHandle || slideMaxHeight <= 0 || !enableSlide) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final int y = (int) event.getY();
                // d is positive when the finger moves up, which shrinks the offset toward
                // collapsed; setSlideY(currentSlideY - d) moves the content with the finger.
                int d = mLastMotionY - y;
                if (!isBeingDragged && Math.abs(d) > mTouchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    cancelAnim();
                    isBeingDragged = true;
                    // Trims the slop off the first step so the content does not jump: from a last
                    // Y of 300 to 340 with slop 16, d goes from -40 to -24 and the offset grows by
                    // 24.
                    if (d > 0) {
                        d -= mTouchSlop;
                    } else {
                        d += mTouchSlop;
                    }
                }

                if (isBeingDragged) {
                    mLastMotionY = y;
                    setSlideY(currentSlideY - d);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    final float velocity = velocityTracker.getYVelocity();
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // A positive Y velocity is a downward fling and expands; a negative one
                        // collapses.
                        final boolean expanded = velocity > 0;
                        startAnim(velocity, expanded);
                        break;
                    }
                }

                // Without a fast enough fling the nearer end wins: with slideMaxHeight 400, a top
                // padding of 250 expands and 150 collapses.
                startAnim(0f, getPaddingTop() >= 0.5 * slideMaxHeight);
                break;

            default:
                break;
        }

        return true;
    }

    private void startAnim(float velocity, final boolean expanded) {
        int target;
        if (expanded) {
            target = slideMaxHeight;
            // Raises a slow or opposite-direction velocity to the minimum, so the animation never
            // runs slower than minAnimFlingVelocity and the divisor below stays non-zero.
            if (velocity < minAnimFlingVelocity) {
                velocity = minAnimFlingVelocity;
            }
        } else {
            target = 0;
            if (velocity > -minAnimFlingVelocity) {
                velocity = -minAnimFlingVelocity;
            }
        }

        cancelAnim();
        animator = ValueAnimator.ofInt(currentSlideY, target);
        final long duration;
        // Time is the distance divided by the speed: from 100 to a target of 400 at 3000 px/s
        // gives 1000 * 300 / 3000 = 100 ms.
        duration = (long) (1000 * Math.abs(target - currentSlideY) / Math.abs(velocity));
        animator.setDuration(duration);
        // The overshoot past the target is clipped by setSlideY because both targets are the ends
        // of its range.
        animator.setInterpolator(new OvershootInterpolator());
        animator.addUpdateListener(animation -> setSlideY((int) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Commits the final state and snaps exactly onto the target.
                setExpanded(expanded);
            }
        });
        animator.start();
    }

    private void cancelAnim() {
        if (animator != null) {
            // Listeners are removed first because cancel() also fires onAnimationEnd, which would
            // otherwise call setExpanded and snap to the old target.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Listeners are kept here, so the end callback still snaps to the animation's target.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setExpanded(boolean isExpand) {
        this.isExpand = isExpand;
        if (isExpand) {
            setSlideY(slideMaxHeight);
        } else {
            setSlideY(0);
        }
    }

    private void setSlideY(int slideY) {
        // The check comes before clamping: with a max of 400 and the offset at 400, a value of 450
        // still gets through, clamps to 400 and notifies again.
        if (currentSlideY == slideY) {
            return;
        }

        if (slideY < 0) {
            slideY = 0;
        }

        currentSlideY = slideY > slideMaxHeight ? slideMaxHeight : slideY;

        // A listener replaces the padding entirely and becomes responsible for positioning the
        // content.
        if (onSlideChangedListener != null) {
            onSlideChangedListener.onSlideChanged(currentSlideY);
        } else {
            setOffsetY(currentSlideY);
        }
    }

    public void setOffsetY(int offsetY) {
        setPadding(0, Math.max(offsetY, 0), 0, 0);
    }

    public void setEnableSlide(boolean enableSlide) {
        this.enableSlide = enableSlide;
        // Turning sliding off also forces the expanded position.
        if (!enableSlide) {
            setExpanded(true);
        }
    }

    public void setOnSlideChangedListener(@Nullable OnSlideChangedListener onSlideChangedListener) {
        this.onSlideChangedListener = onSlideChangedListener;
    }

    public int getSlideMaxHeight() {
        return slideMaxHeight;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public interface OnSlideChangedListener {
        void onSlideChanged(int currentSlideY);
    }
}
