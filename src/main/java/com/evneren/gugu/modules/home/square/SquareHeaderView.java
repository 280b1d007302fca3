/*
 * Lets the user pan a background child that can be larger than this container. The first child is
 * measured at its natural size and centred whenever the container's size changes. It is dragged
 * through a ViewDragHelper whose clamps stop its edges from moving inside the container's edges.
 * The last left and top offsets are shared by the drag callback, the size handling and the layout,
 * so every re-layout puts the child back where the drag left it.
 */
package com.evneren.gugu.modules.home.square;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SquareHeaderView extends FrameLayout {
    /**
     * Gets the touch stream from onInterceptTouchEvent and onTouchEvent and decides when bgView is
     * captured and where it moves.
     */
    private ViewDragHelper mViewDragHelper;
    /**
     * The first child, assigned only in onFinishInflate; measuring, layout and the clamps all read
     * it, so the view must be inflated from XML with at least one child.
     */
    private View bgView;
    /**
     * Offset of bgView inside this view, written by the clamps, on release and on size change, and
     * read by onLayout.
     */
    private int mLastLeft;
    private int mLastTop;

    public SquareHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public SquareHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A sensitivity of 1f keeps the normal touch slop for starting a drag.
        mViewDragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public int getOrderedChildIndex(int index) {
                // Maps every index to bgView's index, so the helper's search for the child under
                // the finger only ever finds bgView, even where other children draw above it.
                return SquareHeaderView.this.indexOfChild(bgView);
            }

            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return child == bgView;
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                // Records the final position for the next layout pass; the clamps already stored
                // the same values while dragging.
                if (releasedChild == bgView) {
                    mLastLeft = bgView.getLeft();
                    mLastTop = bgView.getTop();
                }
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Keeps top within [parentHeight - childHeight, 0]: with a parent 300 tall and a
                // child 500 tall, 40 becomes 0 and -260 becomes -200. If the child is shorter, top
                // is first set to 0 and then raised to the positive difference, so the child stays
                // pinned there.
                if (top > 0) {
                    top = 0;
                }
                if (top < getMeasuredHeight() - bgView.getMeasuredHeight()) {
                    top = getMeasuredHeight() - bgView.getMeasuredHeight();
                }
                // Stored at once so a layout pass during the drag does not snap the child back.
                mLastTop = top;
                return top;
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                // The helper only counts movement on an axis toward a drag when this range is
                // positive; equal heights give 0.
                return child == bgView ? Math.abs(getMeasuredHeight() - bgView.getMeasuredHeight()) : super.getViewVerticalDragRange(child);
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Same clamp for width: with a parent 400 wide and a child 600 wide, left stays
                // between -200 and 0.
                if (left > 0) {
                    left = 0;
                }
                if (left < getMeasuredWidth() - bgView.getMeasuredWidth()) {
                    left = getMeasuredWidth() - bgView.getMeasuredWidth();
                }
                mLastLeft = left;
                return left;
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return child == bgView ? Math.abs(getMeasuredWidth() - bgView.getMeasuredWidth()) : super.getViewHorizontalDragRange(child);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the helper take the gesture away from the children once a drag of bgView begins.
        return mViewDragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mViewDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bgView = getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Must follow super.onMeasure, because it reads this view's measured size; UNSPECIFIED
        // lets bgView keep its natural size instead of being capped.
        bgView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres bgView, for example (400 - 600) / 2 = -100; any earlier drag position is dropped
        // on each size change.
        mLastLeft = (getMeasuredWidth() - bgView.getMeasuredWidth()) / 2;
        mLastTop = (getMeasuredHeight() - bgView.getMeasuredHeight()) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout places the children first; bgView is then placed again at the stored
        // offsets, which overrides that placement.
        bgView.layout(mLastLeft, mLastTop,
                bgView.getMeasuredWidth() + mLastLeft,
                bgView.getMeasuredHeight() + mLastTop);
    }
}
