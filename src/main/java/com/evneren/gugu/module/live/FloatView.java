/*
 * Draggable floating view that moves by rewriting its WindowManager layout params and, after a
 * drag, snaps toward the nearer screen side. The constructor inflates a frame with a click layer
 * and a content slot that subclasses fill through onCreateView. setWindowParams supplies the
 * params, whose starting x and width fix the side margin. onInterceptTouchEvent decides when a
 * press becomes a drag, onTouchEvent moves the window, and on release snapToEdge animates x toward
 * the margin. Both touch handlers ignore input while that animation runs.
 */
package com.evneren.gugu.module.live;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

public abstract class FloatView extends FrameLayout {
    /**
     * Marks that no pointer is being tracked. It is set after up or cancel and checked before a
     * move can start a drag.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Becomes true once movement passes the touch slop. From then on, moves are intercepted, so
     * the children get no further moves of that gesture.
     */
    private boolean mIsBeingDragged = false;
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Position of the last motion event.
     */
    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * Position of the last view event.
     */
    private int mLastViewX;
    /**
     * With mLastViewX, this is the touch point inside the view in local coordinates. The raw
     * finger position minus this offset gives the window's top-left corner, which keeps the finger
     * on the same spot of the view.
     */
    private int mLastViewY;
    private WindowManager mWindowManager;
    @Nullable
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Distance in pixels a pointer must travel from its reference point before the gesture counts
     * as a drag.
     */
    private int mTouchSlop;
    private ValueAnimator snapToEdgeAnimation;
    private View clickLayer;
    /**
     * Gap kept between the window and either screen side. It is derived in setWindowParams from
     * the window's starting position and stays 0 until that call.
     */
    private int mPadding;

    public FloatView(@NonNull Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        inflate(context, R.layout.view_abs_float_view, this);
        clickLayer = findViewById(R.id.click_view);
        FrameLayout contentView = findViewById(R.id.content_view);
        contentView.addView(onCreateView(LayoutInflater.from(context), contentView));
        onPostCreate();
    }

    public abstract View onCreateView(LayoutInflater layoutInflater, ViewGroup parent);

    public void onPostCreate() {

    }

    public abstract int preferWidth();

    public abstract int preferHeight();

    /**
     * Must be called with non-null params before dragging has any effect, since position updates
     * are skipped while the params are null. The margin is the space to the right of the window:
     * on a 1080-pixel-wide screen with x = 1000 and width = 60, mPadding is 1080 - 1000 - 60 = 20.
     */
    public void setWindowParams(WindowManager.LayoutParams windowParams) {
        mWindowParams = windowParams;
        mPadding = DisplayUtils.getWidthPixels() - mWindowParams.x - mWindowParams.width;
    }

    /**
     * Listeners are attached to the click layer rather than this frame, so a tap on the content
     * fires the click.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickLayer.setOnClickListener(l);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the snap animation runs, nothing is intercepted.
        if (snapToEdgeAnimation != null && snapToEdgeAnimation.isRunning()) {
            return false;
        }
        final int action = event.getActionMasked();

        // Once dragging, every move is claimed at once without the state checks below.
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
            return true;
        }

        /*
         * Let the focused view and/or our descendants get the key first
         */
        if (super.onInterceptTouchEvent(event)) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                /*
                 * mIsBeingDragged == false, otherwise the shortcut would have
                 * caught it. Check whether the user has moved far enough from
                 * his original down touch.
                 */

                /*
                 * Locally do absolute value. mLastMotionY is set to the y value
                 * of the down event.
                 */
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER) {
                    // If we don't have a valid id, the touch down wasn't on
                    // content.
                    break;
                }

                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                // Raw screen coordinates are used because the window itself moves under the
                // finger, which would shift view-local coordinates.
                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                final int xDiff = Math.abs(x - mLastMotionX);
                final int yDiff = Math.abs(y - mLastMotionY);

                // The motion reference is reset only when the slop is crossed. Until then, the
                // distance is measured from the down point.
                if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionX = x;
                    mLastMotionY = y;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to
                 * pointer index 0.
                 */
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                // A down outside the first child records no start point, so that press cannot
                // begin a drag from here.
                if (!inChild(x, y)) {
                    mIsBeingDragged = false;
                    break;
                }
                // The down position is kept in local coordinates and the motion start in raw
                // coordinates. Their difference later gives the window's top-left corner.
                mLastViewX = x;
                mLastViewY = y;

                mLastMotionX = (int) event.getRawX();
                mLastMotionY = (int) event.getRawY();
                mActivePointerId = event.getPointerId(0);

                mIsBeingDragged = false;
                break;
            }

            // A new pointer becomes the active one, and the motion reference jumps to the current
            // raw position so the drag continues without a jump.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getActionIndex();
                mActivePointerId = event.getPointerId(index);
                mLastMotionX = (int) event.getRawX();
                mLastMotionY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                /* Release the drag */
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                mLastMotionX = (int) event.getRawX();
                mLastMotionY = (int) event.getRawY();
                break;
        }

        // Returning true takes the rest of the gesture from the children and routes it to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    /**
     * When the active pointer lifts, tracking moves to another pointer: index 0 hands over to 1,
     * and any other index hands over to 0. The view offset is then re-read from that pointer.
     * Lifting an inactive pointer changes nothing here.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex =
                (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex;
            if (pointerIndex == 0) {
                newPointerIndex = 1;
            } else {
                newPointerIndex = 0;
            }
            mActivePointerId = ev.getPointerId(newPointerIndex);
            mLastViewX = (int) ev.getX(newPointerIndex);
            mLastViewY = (int) ev.getY(newPointerIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are not consumed during the snap animation, so a new drag cannot begin until it
        // ends.
        if (snapToEdgeAnimation != null && snapToEdgeAnimation.isRunning()) {
            return false;
        }
        final int action = ev.getActionMasked();

        final int pointerIndex;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Remember where the motion event started
                mIsBeingDragged = false;
                mLastMotionX = (int) ev.getRawX();
                mLastMotionY = (int) ev.getRawY();
                mActivePointerId = ev.getPointerId(0);
                mLastViewX = (int) ev.getX();
                mLastViewY = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int x = (int) ev.getRawX();
                final int y = (int) ev.getRawY();
                final int xDiff = Math.abs(x - mLastMotionX);
                final int yDiff = Math.abs(y - mLastMotionY);
                // The motion reference advances only while dragging, so the slop test compares
                // against the down point. After a drag starts, each move repositions the window
                // from the newest raw point.
                if (!mIsBeingDragged && (xDiff > mTouchSlop || yDiff > mTouchSlop)) {
                    mIsBeingDragged = true;
                }

                if (mIsBeingDragged) {
                    // Move the window to follow the motion event
                    mLastMotionX = (int) ev.getRawX();
                    mLastMotionY = (int) ev.getRawY();

                    updateViewPositionInWindow();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                mLastMotionX = (int) ev.getRawX();
                mLastMotionY = (int) ev.getRawY();
                break;
            // A release that never became a drag does not snap. Cancel is handled the same way, so
            // an interrupted drag also snaps.
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mActivePointerId = INVALID_POINTER;
                    mIsBeingDragged = false;
                    snapToEdge();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mActivePointerId = INVALID_POINTER;
                    mIsBeingDragged = false;
                    snapToEdge();
                }
                break;
        }
        // Consuming every event keeps this view receiving the rest of the gesture after the down.
        return true;
    }

    /**
     * Snaps horizontally and keeps the vertical position. On a 1080-pixel screen with a
     * 100-pixel-wide view released at left = 300, the center is 350, which is below 540, so x
     * animates toward mPadding. At left = 700 the center is 750, so x heads toward 1080 -
     * mPadding, which updateFloatWindowPosition then clamps to the right border.
     */
    private void snapToEdge() {
        int left = mLastMotionX - mLastViewX;
        int top = mLastMotionY - mLastViewY;
        int rightBorder = DisplayUtils.getWidthPixels();
        int maxLeft = DisplayUtils.getWidthPixels();
        int maxTop = DisplayUtils.getHeightPixels();
        int newLeft = Math.max(0, Math.min(maxLeft, left));
        int newTop = Math.max(0, Math.min(maxTop, top));
        int centerX = newLeft + getWidth() / 2;
        if (centerX < rightBorder / 2) {
            animateSnapTo(newLeft, mPadding, newTop, newTop);
        } else {
            animateSnapTo(newLeft, rightBorder - mPadding, newTop, newTop);
        }
    }

    /**
     * Only x is animated, over 500 ms. Each frame sends the interpolated x and the fixed
     * destination y to updateFloatWindowPosition, which applies the margin clamp. The animator is
     * kept in a field so the touch handlers can see that it is running.
     */
    private void animateSnapTo(int fromX, int destX, int fromY, int destY) {
        snapToEdgeAnimation = ValueAnimator.ofInt(fromX, destX);
        snapToEdgeAnimation.addUpdateListener(animation -> {
            int x = (int) animation.getAnimatedValue();
            updateFloatWindowPosition(x, destY);
        });
        snapToEdgeAnimation.setDuration(500);
        if (!snapToEdgeAnimation.isRunning()) {
            snapToEdgeAnimation.start();
        }
    }

    /**
     * The window's top-left is the raw finger position minus the touch offset inside the view,
     * clamped to between 0 and the screen size on each axis.
     */
    private void updateViewPositionInWindow() {
        int left = mLastMotionX - mLastViewX;
        int top = mLastMotionY - mLastViewY;
        int maxLeft = DisplayUtils.getWidthPixels();
        int maxTop = DisplayUtils.getHeightPixels();
        left = Math.max(0, Math.min(maxLeft, left));
        top = Math.max(0, Math.min(maxTop, top));
        updateFloatWindowPosition(left, top);
    }

    /**
     * The attached check only runs on KitKat and later, since isAttachedToWindow needs API 19. x
     * is clamped between mPadding and the screen width minus mPadding and the window width. For
     * example, with a 1080 screen, padding 20 and a 60-wide window, x stays within 20..1000. y is
     * used as given. Any exception from updateViewLayout is caught and printed.
     */
    private synchronized void updateFloatWindowPosition(int newX, int newY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow()) {
            return;
        }
        try {
            if (mWindowManager != null && mWindowParams != null) {
                int rightBorderX = DisplayUtils.getWidthPixels() - mPadding - mWindowParams.width;
                if (newX < mPadding) {
                    mWindowParams.x = mPadding;
                } else if (newX > rightBorderX) {
                    mWindowParams.x = rightBorderX;
                } else {
                    mWindowParams.x = newX;
                }
                mWindowParams.y = newY;
                mWindowManager.updateViewLayout(this, mWindowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hit test against the bounds of the first child only, in this view's coordinates. The top and
     * left edges count as inside, and the bottom and right edges do not. With no children, nothing
     * counts as a hit.
     */
    private boolean inChild(int x, int y) {
        boolean hit = false;
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            int top = view.getTop();
            int bottom = view.getBottom();
            int left = view.getLeft();
            int right = view.getRight();
            if (y >= top && y < bottom && x >= left && x < right) {
                hit = true;
            }
        }
        return hit;
    }
}
