/*
 * A RelativeLayout whose height is forced to its measured width divided by a ratio read from its
 * styleable attributes, which defaults to 1 for a square.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;

public class FixedRadioRelativeLayout extends RelativeLayout {

    private float mSizeRadio;

    public FixedRadioRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    public FixedRadioRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRadioRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FixedRadioRelativeLayout);
        // Attribute index 0; without it the ratio is 1.
        mSizeRadio = arr.getFloat(0, 1f);
        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Children were measured with the original height spec and are not measured again for the
        // new height. A ratio of 2 on a 600-pixel width gives 300; a ratio of 0 divides to
        // Infinity, which the int cast turns into Integer.MAX_VALUE.
        setMeasuredDimension(width, (int) (width / mSizeRadio));
    }
}
