package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evneren.gugu.R;

/**
 * Keeps height equal to width divided by the ratio attribute (sizeRadio, as on
 * {@link FixedRadioRelativeLayout}). The default ratio is 1, which makes it square; a ratio of 0 or
 * less leaves the height as measured.
 */
public class FixedRadioTextView extends TextView {

    private float mSizeRadio;

    public FixedRadioTextView(@NonNull Context context) {
        this(context, null);
    }

    public FixedRadioTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRadioTextView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FixedRadioRelativeLayout);
        mSizeRadio = arr.getFloat(0, 1f);
        arr.recycle();
    }

    /**
     * Width divided by height; 0 or less measures the view as a plain TextView.
     */
    public void setSizeRadio(float sizeRadio) {
        mSizeRadio = sizeRadio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mSizeRadio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / mSizeRadio));
        }
    }
}
