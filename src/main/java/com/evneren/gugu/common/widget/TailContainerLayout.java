/*
 * Lays out two inflated children side by side on one line: a content view on the left and a tail
 * view placed right after it, each vertically centred. When the pair fits, measuring shrinks the
 * container to their combined width. Otherwise it takes the full available width and narrows the
 * content so the tail keeps its measured width. The two children are captured once in
 * onFinishInflate. If fewer than two were inflated, both fields stay null and measuring and layout
 * behave like a plain FrameLayout.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 *
 * [content #1][content #2 \ tail]
 */

public class TailContainerLayout extends FrameLayout {

    @Nullable
    private View contentView;
    @Nullable
    private View tailView;

    public TailContainerLayout(@NonNull Context context) {
        super(context);
    }

    public TailContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TailContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        // Refuses a new child once two are present, so these overloads admit at most two children.
        // The same check repeats in each overload below.
        if (getChildCount() > 1) {
            throw new IllegalStateException("TailContainerLayout can host only one direct child");
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (getChildCount() > 1) {
            throw new IllegalStateException("TailContainerLayout can host only one direct child");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (getChildCount() > 1) {
            throw new IllegalStateException("TailContainerLayout can host only one direct child");
        }
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 1) {
            throw new IllegalStateException("TailContainerLayout can host only one direct child");
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 becomes the content and child 1 the tail. Any further children are not
        // positioned by the custom measure and layout code.
        if (getChildCount() >= 2) {
            contentView = getChildAt(0);
            if (contentView != null) {
                // Replaces the content's inflated params with WRAP_CONTENT ones, which also resets
                // its margins to zero. The content is therefore first measured at its natural
                // width, before onMeasure may narrow it.
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT
                        );
                contentView.setLayoutParams(layoutParams);
            }
            tailView = getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout measures both children first. The measured sizes read below come from that
        // pass, and the container keeps the height it computed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView == null || tailView == null) {
            return;
        }

        // For example, max 300, content 200 and tail 80 with 5px side margins: total 290 < 300, so
        // the width shrinks to 290. With content 250 the total is 340, so the frame takes the
        // full 300 and the content is re-measured at 300 - 90 = 210.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams contentViewLayoutParams = (LayoutParams) contentView.getLayoutParams();
        int contentViewWidth = contentView.getMeasuredWidth();
        int contentViewHeight = contentView.getMeasuredHeight();
        LayoutParams timeViewLayoutParams = (LayoutParams) tailView.getLayoutParams();
        int timeViewWidth = tailView.getMeasuredWidth();
        int totalWidth = getPaddingLeft() + getPaddingRight() +
                contentViewLayoutParams.leftMargin + contentViewWidth + contentViewLayoutParams.rightMargin +
                        timeViewWidth +
                        timeViewLayoutParams.leftMargin + timeViewLayoutParams.rightMargin;
        // The comparison is strictly less than, so a total equal to the limit falls to the branch
        // below, where the content is checked for narrowing.
        if (totalWidth < maxWidth) {
            setMeasuredDimension(totalWidth, getMeasuredHeight());
        } else if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(maxWidth, getMeasuredHeight());
            int contentWidth = maxWidth - getPaddingLeft() - getPaddingRight()
                    - (timeViewWidth + timeViewLayoutParams.leftMargin + timeViewLayoutParams.rightMargin);
            // Re-measures only when the content plus its margins does not fit in the width left
            // after padding and the tail. Its height stays pinned at the height measured earlier.
            if (contentWidth <= contentViewWidth + contentViewLayoutParams.leftMargin + contentViewLayoutParams.rightMargin) {
                int measureWidth = contentWidth - contentViewLayoutParams.leftMargin - contentViewLayoutParams.rightMargin;
                int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(
                        measureWidth,
                        MeasureSpec.EXACTLY
                );
                int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(
                        contentViewHeight,
                        MeasureSpec.EXACTLY
                );
                contentView.measure(widthMeasureSpec2, heightMeasureSpec2);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null && tailView != null) {
            LayoutParams contentViewLayoutParams = (LayoutParams) contentView.getLayoutParams();
            LayoutParams tailViewLayoutParams = (LayoutParams) tailView.getLayoutParams();
            int contentViewWidth = contentView.getMeasuredWidth();
            int contentViewHeight = contentView.getMeasuredHeight();
            int tailViewWidth = tailView.getMeasuredWidth();
            int tailViewHeight = tailView.getMeasuredHeight();

            // This is the height of the taller child including vertical margins, and each child is
            // centred in this band. For example, content 40 tall and tail 20 tall with no margins
            // give a band of 40 and a tail top of paddingTop + 10.
            int maxHeight = Math.max(
                    contentViewLayoutParams.topMargin + contentViewHeight + contentViewLayoutParams.bottomMargin,
                    tailViewLayoutParams.topMargin + tailViewHeight + tailViewLayoutParams.bottomMargin
            );

            // Margins apply horizontally here. The vertical position uses only the centring
            // offset, not the child's own top margin.
            int contentViewLeft = getPaddingLeft() + contentViewLayoutParams.leftMargin;
            int contentViewTop = getPaddingTop() + (maxHeight - contentViewHeight) / 2;
            contentView.layout(
                    contentViewLeft,
                    contentViewTop,
                    contentViewLeft + contentViewWidth,
                    contentViewTop + contentViewHeight
            );
            // The tail starts at the content's right edge plus the tail's left margin, so it
            // follows the content's actual width rather than the container's right side.
            int timeViewLeft = contentViewLeft + contentViewWidth + tailViewLayoutParams.leftMargin;
            int timeViewTop = getPaddingTop() + (maxHeight - tailViewHeight) / 2;
            tailView.layout(
                    timeViewLeft,
                    timeViewTop,
                    timeViewLeft + tailViewWidth,
                    timeViewTop + tailViewHeight
            );
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
