package com.evneren.gugu.modules.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A progress bar cut into one section per level. Each level has a node; the bar is filled up to
 * the current value, the picked node is drawn larger, and tapping a node reports its index.
 */
public class SectionProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mLevels = new int[0];
    private int mCurrent;
    private int mIndex = -1;
    private OnLevelClickListener mListener;

    public interface OnLevelClickListener {
        void onClick(int position);
    }

    public SectionProgressBar(Context context) {
        super(context);
    }

    public SectionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLevelClickListener(OnLevelClickListener listener) {
        mListener = listener;
    }

    /**
     * @param current the value reached
     * @param levels  the value each level starts at, in rising order
     */
    public void setCurrent(int current, int[] levels) {
        mCurrent = current;
        mLevels = levels != null ? levels : new int[0];
        invalidate();
    }

    /**
     * Marks the level at index as the picked one.
     */
    public void setIndex(int index) {
        mIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getResources().getDisplayMetrics().density * 40);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float nodeX(int i) {
        int count = mLevels.length;
        float padding = getHeight() / 2f;
        return count <= 1 ? getWidth() / 2f : padding + (getWidth() - 2 * padding) * i / (count - 1);
    }

    /**
     * How far along the bar the current value is, between the nodes of the levels around it.
     */
    private float progressX() {
        int count = mLevels.length;
        if (count == 0) {
            return 0;
        }
        for (int i = count - 1; i >= 0; i--) {
            if (mCurrent >= mLevels[i]) {
                if (i == count - 1) {
                    return nodeX(i);
                }
                float part = (float) (mCurrent - mLevels[i]) / Math.max(1, mLevels[i + 1] - mLevels[i]);
                return nodeX(i) + (nodeX(i + 1) - nodeX(i)) * part;
            }
        }
        return nodeX(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLevels.length == 0) {
            return;
        }
        float cy = getHeight() / 2f;
        float radius = getHeight() / 8f;
        mPaint.setStrokeWidth(radius / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(nodeX(0), cy, nodeX(mLevels.length - 1), cy, mPaint);
        mPaint.setColor(Color.parseColor("#fc6970"));
        canvas.drawLine(nodeX(0), cy, progressX(), cy, mPaint);
        for (int i = 0; i < mLevels.length; i++) {
            mPaint.setColor(mCurrent >= mLevels[i] ? Color.parseColor("#fc6970") : Color.LTGRAY);
            canvas.drawCircle(nodeX(i), cy, i == mIndex ? radius * 1.6f : radius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mLevels.length > 0) {
            int nearest = 0;
            for (int i = 1; i < mLevels.length; i++) {
                if (Math.abs(nodeX(i) - event.getX()) < Math.abs(nodeX(nearest) - event.getX())) {
                    nearest = i;
                }
            }
            if (mListener != null) {
                mListener.onClick(nearest);
            }
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
