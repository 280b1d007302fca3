/*
 * Places visible children in rows, left to right, starting a new row when the next child would
 * pass the width left inside the padding. onMeasure applies the wrap rule, stores the row count in
 * mLineCount and sizes the view to the rows up to mMaxLines only. onLayout applies the wrap rule
 * again to position the children of those rows, and gives children of later rows an empty frame at
 * the origin. isFlod reads the count from the last measure, so it means something only after a
 * measure pass, and each setter requests a new layout.
 */
package com.evneren.gugu.common.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child does not fit. Lines
 * beyond {@link #setMaxLines(int)} are not shown; {@link #isFlod()} tells whether some were cut.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Gap in pixels between neighbouring children on a row; the vertical one below is the gap
     * between rows.
     */
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    /**
     * Rows past this count add nothing to the measured height and are not laid out; the default
     * lets every row show.
     */
    private int mMaxLines = Integer.MAX_VALUE;
    /**
     * Number of lines the children need, from the last measure.
     */
    private int mLineCount;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mVerticalSpacing = verticalSpacing;
        requestLayout();
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        requestLayout();
    }

    /**
     * True when the children need more lines than the max lines shown.
     */
    public boolean isFlod() {
        return mLineCount > mMaxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, maxWidth becomes Integer.MAX_VALUE, so children keep joining the
        // first row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        // lines counts rows opened so far, lineWidth and lineHeight describe the open row, and
        // usedWidth and shownHeight sum only the rows within mMaxLines.
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int shownHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this view's padding from the parent specs before measuring
            // the child.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The first child always opens a row because lines is still 0; later children join the
            // open row while it still fits with the spacing. Example: maxWidth 300, spacing 10 and
            // a row at 200: a child of 80 gives 290 and fits, while a child of 100 gives 310 and
            // starts a new row.
            if (lines > 0 && lineWidth + mHorizontalSpacing + w <= maxWidth) {
                lineWidth += mHorizontalSpacing + w;
                lineHeight = Math.max(lineHeight, h);
                continue;
            }
            // Closes the open row before opening the next. Its height joins shownHeight, after a
            // vertical gap unless it is row 1, but only while its number is within mMaxLines.
            if (lines > 0 && lines <= mMaxLines) {
                shownHeight += (lines > 1 ? mVerticalSpacing : 0) + lineHeight;
                usedWidth = Math.max(usedWidth, lineWidth);
            }
            lines++;
            lineWidth = w;
            lineHeight = h;
        }
        // Closes the last row the loop left open; with no visible children lines stays 0 and the
        // size is padding only.
        if (lines > 0 && lines <= mMaxLines) {
            shownHeight += (lines > 1 ? mVerticalSpacing : 0) + lineHeight;
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Example: 5 rows with mMaxLines 3 makes isFlod true, and the height covers 3 rows.
        mLineCount = lines;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = shownHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize takes an EXACTLY size as given and caps the wanted size at an AT_MOST limit.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge a child may reach, in this view's own coordinates; x already holds the
        // spacing after the previous child.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The first visible child opens row 1 without a wrap test; later children wrap when
            // their right edge would pass maxRight.
            if (lines == 0) {
                lines = 1;
            } else if (x + w > maxRight) {
                lines++;
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            }
            // lines only grows, so once it passes mMaxLines every remaining child is in a cut row.
            if (lines > mMaxLines) {
                // Children of the cut lines get no room.
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Children sit at the top of their row, and the row's height for the next wrap is its
            // tallest child.
            child.layout(x, y, x + w, y + h);
            x += w + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * Children added without params get WRAP_CONTENT in both directions.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * When a child is added with params of another class, ViewGroup replaces them through
     * generateLayoutParams(ViewGroup.LayoutParams).
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Adds no fields; it is the type that checkLayoutParams accepts.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
