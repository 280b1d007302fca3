/*
 * Badge that shows a count as text on a background drawable, or a small dot when there is no
 * count. setNumber turns a number into text, and setNumberText picks the mode. onMeasure and
 * onDraw follow that mode: text mode defers to the normal text view. Dot mode is a fixed 10 dp
 * square drawn as a ring in the stroke colour around a circle in the fill colour.
 */
package com.evneren.gugu.common.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.evneren.gugu.R;

public class BubbleTextView extends AppCompatTextView {
    private static final int MODE_TEXT = 0;
    private static final int MODE_DOT = 1;
    /**
     * Starts in text mode, so until setNumber or setNumberText is called the view measures and
     * draws as a plain text view.
     */
    private int mode = 0;

    private Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStokeColor;
    private int mFillColor;
    private int mStokeSize;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDotPaint.setStyle(Paint.Style.FILL);
        mStokeColor = ContextCompat.getColor(context, R.color.color_ffffff);
        mStokeSize = dp2Px(1);
        mFillColor = ContextCompat.getColor(context, R.color.color_fc6970);
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(context, R.color.color_ffffff));
        setTextSize(9);
        setSingleLine(true);
        setIncludeFontPadding(false);
        // This background stays set in dot mode too; the view's normal draw paints it before
        // onDraw adds the circles.
        setBackgroundResource(R.drawable.shape_bubble_fc6970_stoke_white);
        if (isInEditMode()) {
            setNumber(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mode == MODE_TEXT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Dot mode ignores the parent's constraints and the text, giving a fixed 10 dp square.
            setMeasuredDimension(dp2Px(10), dp2Px(10));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == MODE_TEXT) {
            super.onDraw(canvas);
        } else {
            int cx = getMeasuredWidth() / 2;
            int cy = getMeasuredHeight() / 2;

            mDotPaint.setColor(mStokeColor);
            // The outer circle's radius is half the width and the inner fill is one stroke width
            // smaller; at density 3 that is 15 px and 12 px.
            canvas.drawCircle(cx, cy, cx, mDotPaint);

            mDotPaint.setColor(mFillColor);
            canvas.drawCircle(cx, cy, cx - mStokeSize, mDotPaint);
        }
    }

    public void setNumber(int number) {
        // Values above 99 become "99+"; zero and negatives give null, which switches to the dot.
        if (number > 99) {
            setNumberText("99+");
        } else if (number > 0) {
            setNumberText(String.valueOf(number));
        } else {
            setNumberText(null);
        }
    }

    public void setNumberText(@Nullable String number) {
        // Null or empty text switches to dot mode without clearing the old text or padding;
        // requestLayout then re-measures in the new mode.
        if (TextUtils.isEmpty(number)) {
            mode = MODE_DOT;
        } else {
            mode = MODE_TEXT;
            setTextMode();
            setText(number);
        }
        requestLayout();
    }

    private void setTextMode() {
        // Keeps a one-digit badge at least 12 dp square, while the 5 dp side padding widens longer
        // text.
        setMinWidth(dp2Px(12));
        setMinHeight(dp2Px(12));
        setPadding(dp2Px(5), dp2Px(1), dp2Px(5), dp2Px(1));
    }

    private int dp2Px(int dp) {
        // Converts dp to pixels with the current display density and truncates; 5 dp at density
        // 2.75 gives 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
