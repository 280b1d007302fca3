package com.evneren.gugu.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;

/**
 * A vertical dashed line through the middle of the view, as thick as the view.
 */
public class DashedVerticalView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashedVerticalView(Context context) {
        this(context, null);
    }

    public DashedVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(ContextCompat.getColor(context, R.color.color_e2e2e2));
        float dash = ScreenUtil.dpToPx(3);
        mPaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
        // a software layer, since dashed lines are not drawn on hardware layers of old versions
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setLineColorRes(@ColorRes int colorRes) {
        mPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStrokeWidth(getWidth());
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), mPaint);
    }
}
