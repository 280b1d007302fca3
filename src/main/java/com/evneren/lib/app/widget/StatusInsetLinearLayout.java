/*
 * Pads the content of a LinearLayout down by the top system window inset and paints a solid strip
 * over that area, or only paints the strip when overlay is on. On API 21 and up, when
 * fitsSystemWindows is set, a listener forwards each WindowInsetsCompat to setWindowInsets. That
 * method keeps it in mLastInsets, and dispatchDraw reads mLastInsets to size the strip. The strip
 * color comes from mColorPaint, which is set from a fixed color or from one of three per-API-level
 * colors in auto mode. setStatusColorAlpha adjusts only the paint's alpha.
 */
package com.evneren.lib.app.widget;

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
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.lib.app.R;

/**
 * Android5.0以上版本专属布局
 * 自动将布局的顶部设置到statusBar下面
 * 也可设置颜色
 */
public class StatusInsetLinearLayout extends LinearLayout {

    /**
     * Built lazily by setupForInsets the first time fitsSystemWindows is found on; the same
     * instance is installed again whenever the flag returns.
     */
    private android.support.v4.view.OnApplyWindowInsetsListener mApplyWindowInsetsListener;

    @ColorInt
    private int mStatusColor;
    private boolean mAutoStatusColor;

    /**
     * Colors used in auto mode: the first below API 21, the second on API 21 and 22, the third on
     * API 23 and up.
     */
    @ColorInt private int mStatusAutoColorBeforeL;
    @ColorInt private int mStatusAutoColorBeginL;
    @ColorInt private int mStatusAutoColorBeginM;

    /**
     * Set only by setStatusColor in fixed mode and by setAutoStatusColor; setStatusColorAlpha
     * derives the paint color from it without changing it.
     */
    @ColorInt private int mCurrentColor;

    /**
     * Read only in setWindowInsets, which skips the top padding when this is true.
     */
    private boolean mStatusOverlay; // 状态条是否与布局重叠

    private Paint mColorPaint;

    /**
     * Null until the listener first runs. dispatchDraw draws nothing while it is null, and
     * onAttachedToWindow then asks for insets.
     */
    private WindowInsetsCompat mLastInsets;

    public StatusInsetLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    public StatusInsetLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.defaultStatusInsetLayoutStyle);
    }

    public StatusInsetLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values come from the XML attributes, the theme and the default style given by
        // defStyleAttr.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StatusInsetLinearLayout, defStyleAttr, 0);
        mStatusColor = ta.getColor(R.styleable.StatusInsetLinearLayout_statusColor, Color.BLACK);
        mAutoStatusColor = ta.getBoolean(R.styleable.StatusInsetLinearLayout_statusAutoColor, false);
        mStatusAutoColorBeforeL = ta.getColor(R.styleable.StatusInsetLinearLayout_statusAutoColorBeforeL, Color.BLACK);
        mStatusAutoColorBeginL = ta.getColor(R.styleable.StatusInsetLinearLayout_statusAutoColorBeginL, Color.parseColor("#fc6970"));
        mStatusAutoColorBeginM = ta.getColor(R.styleable.StatusInsetLinearLayout_statusAutoColorBeginM, Color.WHITE);
        mStatusOverlay = ta.getBoolean(R.styleable.StatusInsetLinearLayout_statusBarOverlay, false);
        ta.recycle();

        // Must be created before setAutoStatusColor below, because that method sets the paint's
        // color.
        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.FILL);

        // Applies the mode read from XML so mCurrentColor and the paint start out consistent with
        // it.
        this.setAutoStatusColor(mAutoStatusColor);
        setupForInsets();
        // Clears the will-not-draw flag so the view's drawing pass, which paints the strip, is not
        // skipped.
        setWillNotDraw(false);
    }

    @ColorInt
    public int getCurrentColor() {
        return mCurrentColor;
    }

    @ColorInt
    public int getStatusColor() {
        return mStatusColor;
    }

    /**
     * mStatusColor is always updated, but the paint changes only when auto mode is off; in auto
     * mode the value is applied later by setAutoStatusColor(false).
     */
    public void setStatusColor(@ColorInt int statusColor) {
        this.mStatusColor = statusColor;
        if (!mAutoStatusColor) {
            this.mCurrentColor = statusColor;
            mColorPaint.setColor(mStatusColor);
            postInvalidate();
        }
    }

    @ColorInt
    public int getStatusAutoColorBeforeL() {
        return mStatusAutoColorBeforeL;
    }

    /**
     * Stores the value only; it takes effect the next time setAutoStatusColor(true) runs.
     */
    public void setStatusAutoColorBeforeL(@ColorInt int statusAutoColorBeforeL) {
        this.mStatusAutoColorBeforeL = statusAutoColorBeforeL;
    }

    @ColorInt
    public int getStatusAutoColorBeginL() {
        return mStatusAutoColorBeginL;
    }

    public void setStatusAutoColorBeginL(@ColorInt int statusAutoColorBeginL) {
        this.mStatusAutoColorBeginL = statusAutoColorBeginL;
    }

    @ColorInt
    public int getStatusAutoColorBeginM() {
        return mStatusAutoColorBeginM;
    }

    public void setStatusAutoColorBeginM(@ColorInt int statusAutoColorBeginM) {
        this.mStatusAutoColorBeginM = statusAutoColorBeginM;
    }

    public boolean isStatusOverlay() {
        return mStatusOverlay;
    }

    /**
     * Only the flag changes here. The padding follows it when setWindowInsets next receives insets
     * that differ from mLastInsets.
     */
    public void setStatusOverlay(boolean statusBarOverlay) {
        this.mStatusOverlay = statusBarOverlay;
        // 重新布局
        requestLayout();
    }

    public boolean isAutoStatusColor() {
        return mAutoStatusColor;
    }

    /**
     * With auto on, an API 23 device gets mStatusAutoColorBeginM and an API 21 device gets
     * mStatusAutoColorBeginL, while lower levels get mStatusAutoColorBeforeL. With auto off, it
     * calls setStatusColor, which now passes its fixed-mode check and reapplies mStatusColor.
     */
    public void setAutoStatusColor(boolean autoStatusColor) {
        this.mAutoStatusColor = autoStatusColor;
        if (mAutoStatusColor) {
            if (Build.VERSION.SDK_INT >= 23) {
                mCurrentColor = mStatusAutoColorBeginM;
            } else if (Build.VERSION.SDK_INT >= 21){
                mCurrentColor = mStatusAutoColorBeginL;
            } else {
                mCurrentColor = mStatusAutoColorBeforeL;
            }
            mColorPaint.setColor(mCurrentColor);
            postInvalidate();
        } else {
            setStatusColor(mStatusColor);
        }
    }

    /**
     * Builds the color from the alpha argument and the RGB of mCurrentColor, so 0xFF00AA00 with
     * alpha 0 gives a fully transparent 0x0000AA00. Because mCurrentColor is not updated, any
     * later color setter restores the color's own alpha.
     */
    public void setStatusColorAlpha(@IntRange(from = 0, to = 255) int alpha) {
        int newColor = Color.argb(alpha, Color.red(mCurrentColor), Color.green(mCurrentColor), Color.blue(mCurrentColor));
        mColorPaint.setColor(newColor);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the strip on top of them in the inset area.
        super.dispatchDraw(canvas);
        if (mLastInsets == null)
            return ;
        // Fills from the top edge down to the top system window inset across the whole measured
        // width.
        canvas.drawRect(0, 0, getMeasuredWidth(), mLastInsets.getSystemWindowInsetTop(), mColorPaint);
    }

    /**
     * Below API 21 it returns at once. Otherwise the listener follows fitsSystemWindows: installed
     * while the flag is on, cleared while it is off.
     */
    private void setupForInsets() {
        if (Build.VERSION.SDK_INT < 21) {
            return ;
        }
        // 是否要自己处理状态条
        if (ViewCompat.getFitsSystemWindows(this)) {
            if (mApplyWindowInsetsListener == null) {
                mApplyWindowInsetsListener = new android.support.v4.view.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        return setWindowInsets(insets);
                    }
                };
            }
            ViewCompat.setOnApplyWindowInsetsListener(this, mApplyWindowInsetsListener);
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(this, null);
        }
    }

    /**
     * Insets equal to mLastInsets cause no padding change and no layout request. The insets are
     * passed back unconsumed so child views can still use them.
     */
    final WindowInsetsCompat setWindowInsets(WindowInsetsCompat insets) {
        // 首次加载/高度变化时才进行设置 padding
        if (!objectEquals(this.mLastInsets, insets)) {
            // 当状态条高度改变时，这里的insets.inset会改变
            this.mLastInsets = insets;
            // 设置与状态条重叠时，不对高度进行设置
            if (!mStatusOverlay) {
                // Zeroes the left, right and bottom padding while setting the top, so padding from
                // XML does not survive.
                setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            }
            requestLayout();
        }
        // 向下层分发 insets，让后续 view 处理后续 inset
        return insets;
    }

    /**
     * Re-runs setupForInsets so toggling the flag after construction also adds or removes the
     * listener.
     */
    @Override
    public void setFitsSystemWindows(boolean fitSystemWindow) {
        super.setFitsSystemWindows(fitSystemWindow);
        setupForInsets();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT < 21) {
            return ;
        }
        // 首次加载时，手动 requestApplyInsets，分发给 listener 处理一次
        if (mLastInsets == null && ViewCompat.getFitsSystemWindows(this)) {
            // Makes the framework dispatch insets again, so a view attached after the window
            // applied its insets still gets one call to the listener.
            ViewCompat.requestApplyInsets(this);
        }
    }

    /**
     * Equality that accepts null; with mLastInsets still null, the first non-null insets always
     * compare as different.
     */
    boolean objectEquals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
