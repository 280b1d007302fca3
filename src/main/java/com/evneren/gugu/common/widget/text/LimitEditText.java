/*
 * An edit text that can reserve a strip for a count indicator and draw it there, and that reports
 * to a listener whether the length has reached a minimum or a maximum. The constructor reads the
 * settings from XML and builds the text watcher. onMeasure adds the strip's height, and onDraw
 * clips the normal text drawing out of the strip and draws the indicator inside it. In at-most
 * mode, text longer than the maximum is cut back, both in the watcher and in onDraw. All of this,
 * including the listener calls, runs only while the indicator is shown.
 */
package com.evneren.gugu.common.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evneren.gugu.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * EditText是否达到最大或最小限制，可设置MODE_AT_LEAST（达到最小限制）和MODE_AT_MOST（达到最大限制）
 * 以及EditText内显示计数，可设置在上下左右的位置
 */
@Deprecated
public class LimitEditText extends android.support.v7.widget.AppCompatEditText {
    @Retention(RetentionPolicy.SOURCE)
    public @interface LimitMode {}

    public static final int MODE_AT_LEAST = 0;//最小限制（最小N个汉字）

    public static final int MODE_AT_MOST  = 1;//最大限制（最多N个汉字）

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({POSITION_LEFT_TOP, POSITION_RIGHT_TOP, POSITION_LEFT_BOTTOM, POSITION_RIGHT_BOTTOM, POSITION_CENTER_VERTICAL})
    public @interface IndicatorPosition {}

    public static final int POSITION_LEFT_TOP        = 0;

    public static final int POSITION_RIGHT_TOP       = 1;

    public static final int POSITION_LEFT_BOTTOM     = 2;

    public static final int POSITION_RIGHT_BOTTOM    = 3;

    /**
     * The indicator sits against the right edge and is centred vertically on the full measured
     * height.
     */
    public static final int POSITION_CENTER_VERTICAL = 4;

    /**
     * 是否达到限制的回调监听器
     */
    public interface OnLimitTriggerListener {
        /**
         * @param limitMode 限制模式
         * @param isTrigger 是否达到限制
         */
        void onTrigger(@LimitMode int limitMode, boolean isTrigger);
    }


    /**
     * A separate paint used only for the indicator, so the edit text's own text paint keeps its
     * size and colour.
     */
    private TextPaint paint; //文本画笔
    private boolean mShowCountIndicator = false; //是否显示文字指示
    private int mMinCount; //最小N个汉字
    private String mMinCountFormatter; //最小输入

    private int mMaxCount; //最大字数
    private String mMaxCountFormatter; //最大字数格式
    private int mLimitMode; //限制模式
    private int mCountIndicatorSize; //指示器大小
    private int mCountIndicatorColor; //指示器颜色
    private int mIndicatorMarginLeft = 0;
    private int mIndicatorMarginTop = 0;
    private int mIndicatorMarginRight = 0;
    private int mIndicatorMarginBottom = 0;
    private int mIndicatorPosition; //指示器位置

    /**
     * Set in onMeasure and read in onDraw. It stays 0 until the first measure while the indicator
     * is shown.
     */
    private int mIndicatorSpaceHeight = 0; //指示器空间高度
    /**
     * When non-empty, this replaces the formatted count in onDraw and skips the at-most trimming
     * done there.
     */
    private String mIndicatorText; //指示器文字

    @Nullable
    private OnLimitTriggerListener mLimitTriggerListener; //超出监听器
    private TextWatcher            mTextWatcher; //输入监听

    public LimitEditText(@NonNull Context context) {
        this(context, null);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by styleable index. Null attrs from the shorter constructors simply
        // yield every default below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LimitEditText, defStyleAttr, 0);
        mShowCountIndicator = ta.getBoolean(12, false);
        mMinCount = ta.getInt(10, 0);
        mMinCountFormatter = ta.getString(11);
        // The default minimum format takes one integer, mMinCount.
        if (TextUtils.isEmpty(mMinCountFormatter)) mMinCountFormatter = "最少输入%d个字";
        mMaxCount = ta.getInt(8, 0);
        mMaxCountFormatter = ta.getString(9);
        // The maximum format receives the current length and then mMaxCount, so "%d/%d" gives
        // "7/20" for 7 characters with a maximum of 20.
        if (TextUtils.isEmpty(mMaxCountFormatter)) mMaxCountFormatter = "%d/%d";
        mLimitMode = ta.getInt(7, MODE_AT_MOST);
        // The default size is 12 sp converted to pixels by resolveUnit.
        mCountIndicatorSize = ta.getDimensionPixelSize(6, resolveUnit(TypedValue.COMPLEX_UNIT_SP, 12));
        mCountIndicatorColor = ta.getColor(0, Color.BLACK);
        mIndicatorMarginLeft = ta.getDimensionPixelOffset(2, 0);
        mIndicatorMarginTop = ta.getDimensionPixelOffset(4, 0);
        mIndicatorMarginRight = ta.getDimensionPixelOffset(3, 0);
        mIndicatorMarginBottom = ta.getDimensionPixelOffset(1, 0);
        mIndicatorPosition = ta.getInteger(5, POSITION_RIGHT_BOTTOM);
        ta.recycle();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(mCountIndicatorSize);
        paint.setColor(mCountIndicatorColor);
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (mShowCountIndicator) {
                    int len = s.length();
                    if (mLimitMode == MODE_AT_MOST) {
                        if (len > mMaxCount) {
                            // setText re-enters this method with the trimmed text, where len
                            // equals mMaxCount. Because of that, the listener hears true from the
                            // nested pass and then true again from this outer pass.
                            setText(s.subSequence(0, mMaxCount));
                            setSelection(mMaxCount);
                        }
                        if (mLimitTriggerListener != null) {
                            // In at-most mode the listener is told true once the length reaches
                            // the maximum, not only when it goes past it. For example, with a
                            // maximum of 20, a length of 20 reports true.
                            mLimitTriggerListener.onTrigger(mLimitMode, len >= mMaxCount);
                        }
                    } else {
                        if (mLimitTriggerListener != null) {
                            mLimitTriggerListener.onTrigger(mLimitMode, len >= mMinCount);
                        }
                    }
                }
            }
        };
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same watcher instance is added on every attach and removed on every detach, so a
        // view that is re-attached still has only one registration.
        addTextChangedListener(mTextWatcher);
    }


    @Override
    protected void onDetachedFromWindow() {
        removeTextChangedListener(mTextWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mShowCountIndicator) {
            // The strip's height is both margins plus the text size. For example, a top margin of
            // 4, a bottom margin of 6 and a size of 36 add 46 px to the height the superclass
            // measured.
            mIndicatorSpaceHeight = mIndicatorMarginBottom + mIndicatorMarginTop + mCountIndicatorSize;
            setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), getMeasuredHeight()) + mIndicatorSpaceHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowCountIndicator) {
            int textX = 0, textY = 0;
            String limitText;
            if (TextUtils.isEmpty(mIndicatorText)) {
                if (mLimitMode == MODE_AT_MOST) {
                    if (getText().length() > mMaxCount) {
                        // setText leads to a fresh layout and draw, so this frame draws nothing
                        // and the next frame draws the trimmed text.
                        setText(getText().subSequence(0, mMaxCount));
                        setSelection(mMaxCount);
                        return;
                    }
                    limitText = String.format(mMaxCountFormatter, getText().length(), mMaxCount);
                } else {
                    limitText = String.format(mMinCountFormatter, mMinCount);
                }
            } else {
                limitText = mIndicatorText;
            }
            canvas.save();
            if (mIndicatorPosition == POSITION_LEFT_TOP || mIndicatorPosition == POSITION_RIGHT_TOP) {
                // For the top positions, the normal text is pushed below the strip. The clip that
                // follows is in these shifted coordinates, so it covers the area from the strip
                // down to the bottom.
                canvas.translate(0, mIndicatorSpaceHeight);
            }
            // The clip keeps the normal drawing out of the strip's height, which the text area
            // would otherwise draw over.
            canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight() - mIndicatorSpaceHeight);
            super.onDraw(canvas);
            canvas.restore();
            switch (mIndicatorPosition) {
                case POSITION_LEFT_TOP:
                    textX = mIndicatorMarginLeft;
                    // The baseline sits the text size below the top margin. For example, a margin
                    // of 4 and a size of 36 put the baseline at 40.
                    textY = mIndicatorMarginTop + mCountIndicatorSize;
                    break;
                case POSITION_RIGHT_TOP:
                    textX = getMeasuredWidth() - mIndicatorMarginRight - (int) paint.measureText(limitText);
                    textY = mIndicatorMarginTop + mCountIndicatorSize;
                    break;
                case POSITION_LEFT_BOTTOM:
                    textX = mIndicatorMarginLeft;
                    // For the bottom positions, the baseline sits at the bottom margin above the
                    // view's measured bottom edge.
                    textY = getMeasuredHeight() - mIndicatorMarginBottom;
                    break;
                case POSITION_RIGHT_BOTTOM:
                    textX = getMeasuredWidth() - mIndicatorMarginRight - (int) paint.measureText(limitText);
                    textY = getMeasuredHeight() - mIndicatorMarginBottom;
                    break;
                case POSITION_CENTER_VERTICAL:
                    textX = getMeasuredWidth() - mIndicatorMarginRight - (int) paint.measureText(limitText);
                    // The baseline is half the text size below the vertical middle, which roughly
                    // centres the glyphs. For example, a height of 200 and a size of 36 give a
                    // baseline at 118.
                    textY = getMeasuredHeight() / 2 + mCountIndicatorSize / 2;
                    break;
                default:
                    break;
            }
            canvas.drawText(limitText, textX, textY, paint);
        } else {
            super.onDraw(canvas);
        }
    }


    /**
     * 设置是否显示计数
     *
     * @param show true显示
     */
    public void setShowCountIndicator(boolean show) {
        mShowCountIndicator = show;
        // invalidate only redraws the view. The added height from onMeasure appears after the next
        // layout pass.
        invalidate();
    }

    /**
     * 设置最大计数
     *
     * @param maxCount 最大计数
     */
    public void setMaxCount(int maxCount) {
        // There is no redraw here. If the indicator is shown in at-most mode, existing text longer
        // than the new maximum is cut at the next draw.
        mMaxCount = maxCount;
    }

    /**
     * 设置最小计数
     *
     * @param minCount 最小计数
     */
    public void setMinCount(int minCount) {
        mMinCount = minCount;
    }

    /**
     * 设置最大计数文字格式化
     *
     * @param maxCountFormatter 格式
     */
    public void setMaxCountFormatter(String maxCountFormatter) {
        mMaxCountFormatter = maxCountFormatter;
    }

    /**
     * 设置计数颜色
     *
     * @param colorRes 颜色
     */
    public void setCountIndicatorColor(@ColorRes int colorRes) {
        // The new colour is used at the next draw, because this method does not call invalidate.
        mCountIndicatorColor = getResources().getColor(colorRes);
        paint.setColor(mCountIndicatorColor);
    }

    /**
     * 设置计数相对于editText的边距
     *
     * @param left   左边距
     * @param top    顶边距
     * @param right  右边距
     * @param bottom 底边距
     */
    public void setCountIndicatorMargin(int left, int top, int right, int bottom) {
        mIndicatorMarginLeft = left;
        mIndicatorMarginTop = top;
        mIndicatorMarginRight = right;
        mIndicatorMarginBottom = bottom;
        invalidate();
    }

    /**
     * 设置计数位置
     *
     * @param indicatorPosition 位置
     */
    public void setIndicatorPosition(@IndicatorPosition int indicatorPosition) {
        mIndicatorPosition = indicatorPosition;
        invalidate();
    }

    /**
     * 设置计数模式
     *
     * @param limitMode 计数模式
     */
    public void setLimitMode(@LimitMode int limitMode) {
        mLimitMode = limitMode;
        invalidate();
    }

    /**
     * 设置指示器文字
     *
     * @param indicatorText 显示文字
     */
    public void setIndicatorText(@Nullable String indicatorText) {
        // Passing null or an empty string brings back the formatted count, along with the at-most
        // trimming in onDraw.
        mIndicatorText = indicatorText;
        invalidate();
    }

    /**
     * 设置限制触发监听
     *
     * @param limitTriggerListener 监听器
     */
    public void setOnLimitTriggerListener(@Nullable OnLimitTriggerListener limitTriggerListener) {
        // The listener is called only from the watcher and only while the indicator is shown. Pass
        // null to stop the callbacks.
        mLimitTriggerListener = limitTriggerListener;
    }

    /**
     * 单位计算
     *
     * @param unit    单位
     * @param content 数值
     */
    private int resolveUnit(int unit, int content) {
        // The result is truncated to an int. For example, 12 sp at a scaled density of 3.0 gives
        // 36 px.
        return (int) TypedValue.applyDimension(unit, content, getResources().getDisplayMetrics());
    }
}
