/*
 * RelativeLayout that can cap its measured width and height at a maximum in pixels. The caps come
 * from layout attributes or the setters, and a cap of zero or below means no limit. onMeasure
 * shrinks the incoming measure specs to the caps before normal RelativeLayout measuring runs.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Dimension;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;

public class MaximumRelativeLayout extends RelativeLayout {
    /**
     * Caps in pixels. They are 0 when unset, which onMeasure treats as no limit.
     */
    private int mMaxWidth, mMaxHeight;

    public MaximumRelativeLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MaximumRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaximumRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Without attrs, as in the one-argument constructor, both caps stay 0 until a setter is
     * called.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaximumRelativeLayout);
        // Attributes are read by raw index, 1 for width and 0 for height, so these indices must
        // match the attribute order of the MaximumRelativeLayout styleable.
        mMaxWidth = a.getDimensionPixelSize(1, 0);
        mMaxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    /**
     * Neither setter requests a layout, so a new cap takes effect on the next measure pass.
     */
    public void setMaxWidth(@Dimension(unit = Dimension.PX) int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setMaxHeight(@Dimension(unit = Dimension.PX) int maxHeight) {
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size is clamped and the mode is kept. For example, AT_MOST 1080 with a 600 px
        // cap becomes AT_MOST 600. Under UNSPECIFIED the size is ignored, so the mode becomes
        // AT_MOST with the cap as its size.
        if (mMaxWidth > 0) {
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                width = mMaxWidth;
                widthMode = MeasureSpec.AT_MOST;
            }
            width = Math.min(width, mMaxWidth);
        }
        if (mMaxHeight > 0) {
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                height = mMaxHeight;
                heightMode = MeasureSpec.AT_MOST;
            }
            height = Math.min(height, mMaxHeight);
        }
        // The rebuilt specs carry the clamped sizes, so RelativeLayout measures its children and
        // itself within the caps.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
