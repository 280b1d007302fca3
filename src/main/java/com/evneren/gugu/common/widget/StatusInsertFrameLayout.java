/*
 * Reserves and paints a status-bar strip at the top of a FrameLayout. On Lollipop and later, when
 * the view fits system windows, an insets listener stores the latest window insets. Unless
 * statusOverlay is set, it also pads the top by the top inset so children sit below the status
 * bar. dispatchDraw then fills a rect of that height across the full width with the status colour.
 * The strip is drawn after the children, so in overlay mode it covers them.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;

/**
 * 在顶部留出空间，使Fragment与Status分开
 */
public class StatusInsertFrameLayout extends FrameLayout {

    /**
     * Status色块
     */
    @ColorInt
    private int mStatusColor;
    //自动补齐色块
    private boolean mAutoStatusColor;
    //overlay status
    private boolean mStatusOverlay;
    /**
     * Fill paint for the strip; after setStatueColor or setStatueColorAlpha its colour can differ
     * from mStatusColor.
     */
    private Paint mColorPaint;

    /**
     * Null until the first insets arrive; while it is null nothing is drawn and onAttachedToWindow
     * asks for insets.
     */
    private WindowInsetsCompat mLastInsets;

    private android.support.v4.view.OnApplyWindowInsetsListener mApplyWindowInsetsListener;

    public StatusInsertFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public StatusInsertFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusInsertFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusInsertFrameLayout);
        mStatusColor = a.getColor(R.styleable.StatusInsertFrameLayout_insertStatusColor
                , ContextCompat.getColor(context, R.color.black));
        mAutoStatusColor = a.getBoolean(R.styleable.StatusInsertFrameLayout_autoStatusColor, false);
        mStatusOverlay = a.getBoolean(R.styleable.StatusInsertFrameLayout_statusOverlay, false);


        a.recycle();

        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.FILL);

        // autoStatusColor replaces the XML colour with one chosen by API level: color_ffffff from
        // M on, color_fc6970 on API 21 and 22, and black below that.
        if (mAutoStatusColor) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mStatusColor = ContextCompat.getColor(context, R.color.color_ffffff);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mStatusColor = ContextCompat.getColor(context, R.color.color_fc6970);
            } else {
                mStatusColor = ContextCompat.getColor(context, R.color.black);
            }
        }
        mColorPaint.setColor(mStatusColor);
        setupForInsets();
        setWillNotDraw(false);
    }

    /**
     * Only the paint changes; mStatusColor, and so getStatueColor, keep the original colour.
     */
    public void setStatueColor(@ColorInt int color) {
        mColorPaint.setColor(color);
        invalidate();
    }

    @ColorInt
    public int getStatueColor() {
        return mStatusColor;
    }

    public void setStatueColorAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Alpha is applied to the stored base colour, not the current paint colour, so repeated
        // calls don't compound. For example, a base of 0xFF336699 with alpha 128 gives 0x80336699.
        int color = Color.argb(alpha, Color.red(mStatusColor), Color.green(mStatusColor), Color.blue(mStatusColor));
        setStatueColor(color);
    }

    public boolean isAutoStatusColor() {
        return mAutoStatusColor;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLastInsets != null) {
            canvas.drawRect(0, 0, getMeasuredWidth(), mLastInsets.getSystemWindowInsetTop(), mColorPaint);
        }
    }

    // 修改状态栏颜色，支持5.0以上版本
    // 给最外层布局加上这个属性：android:fitsSystemWindows="true"
    private void setupForInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Checked only once, during construction, so the listener is installed only if
            // fitsSystemWindows is already true at that point.
            if (ViewCompat.getFitsSystemWindows(this)) {
                if (mApplyWindowInsetsListener == null) {
                    mApplyWindowInsetsListener =
                            new android.support.v4.view.OnApplyWindowInsetsListener() {
                                @Override
                                public WindowInsetsCompat onApplyWindowInsets(View v,
                                                                              WindowInsetsCompat insets) {
                                    return setWindowInsets(insets);
                                }
                            };
                }
                // First apply the insets listener
                ViewCompat.setOnApplyWindowInsetsListener(this, mApplyWindowInsetsListener);
            } else {
                ViewCompat.setOnApplyWindowInsetsListener(this, null);
            }
        }
    }

    final WindowInsetsCompat setWindowInsets(WindowInsetsCompat insets) {
        // If we're set to fit system windows and we have some top inset, we should
        // make the view fill some space
        if (!objectEquals(mLastInsets, insets)) {
            mLastInsets = insets;
            if (!mStatusOverlay) {
                // This setPadding also resets the left, right and bottom padding to 0. In overlay
                // mode the padding is left untouched and the strip is drawn over the children.
                setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            }
            requestLayout();
        }
        // The insets are returned without being consumed, so they are still passed on to the
        // children.
        return insets;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Requests a fresh insets pass only when none has been received, for example when the
            // view is attached after the window's first dispatch.
            if (mLastInsets == null && ViewCompat.getFitsSystemWindows(this)) {
                ViewCompat.requestApplyInsets(this);
            }
        }
    }

    /**
     * Null-safe equality that lets setWindowInsets skip the layout work when identical insets are
     * delivered again.
     */
    boolean objectEquals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
