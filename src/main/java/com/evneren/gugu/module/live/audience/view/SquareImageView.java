/*
 * An AppCompatImageView that measures normally, then sets its height to the measured width, so the
 * width alone decides its square size.
 */
package com.evneren.gugu.module.live.audience.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored here: a measured width of 120px gives 120x120 even if the
        // parent offered less height.
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
