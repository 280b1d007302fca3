/*
 * ScrollView that caps its measured width and height in pixels and can stop its parent from taking
 * over its touch gestures. The caps and the touch flag come from layout attributes, and the caps
 * can also be set through setters. onMeasure narrows the measure specs before ScrollView measuring
 * runs, and onTouchEvent applies the flag on every touch event.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Dimension;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.evneren.gugu.R;

public class MaximumScrollView extends ScrollView {
    private int mMaxWidth, mMaxHeight;
    /**
     * When true, every touch event asks the parent not to intercept.
     */
    private boolean mInterceptTouchEvent = false;

    public MaximumScrollView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MaximumScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaximumScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaximumScrollView);
        // Read by raw index: 2 is max width, 1 max height and 0 the touch flag, so these must
        // follow the styleable's attribute order. Without attrs the caps stay 0, meaning no limit,
        // and the flag stays false.
        mMaxWidth = a.getDimensionPixelSize(2, 0);
        mMaxHeight = a.getDimensionPixelSize(1, 0);
        mInterceptTouchEvent = a.getBoolean(0, mInterceptTouchEvent);
        a.recycle();
    }

    public void setMaxWidth(@Dimension(unit = Dimension.PX) int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setMaxHeight(@Dimension(unit = Dimension.PX) int maxHeight) {
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Unlike height, an UNSPECIFIED width is not turned into AT_MOST. Only its size is lowered
        // and the mode is kept.
        if (mMaxWidth > 0) {
            width = Math.min(width, mMaxWidth);
        }
        if (mMaxHeight > 0) {
            // Under UNSPECIFIED the height becomes AT_MOST the cap. For example, a 300 px cap lets
            // the view grow to 300 px and no taller.
            height = heightMode == MeasureSpec.UNSPECIFIED ? mMaxHeight : Math.min(height, mMaxHeight);
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                mMaxHeight > 0 && heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With the flag on, the parent is asked not to intercept, so an enclosing scrolling parent
        // does not take the gesture away from this view.
        if (mInterceptTouchEvent) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }
}
