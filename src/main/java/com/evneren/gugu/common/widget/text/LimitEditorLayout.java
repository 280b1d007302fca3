/*
 * Wraps a single EditText with a right-aligned counter below it and enforces either a maximum or a
 * minimum character count. The EditText reaches the layout through addView, usually as an XML
 * child. addView moves it into the top container and builds a TextWatcher. The watcher is
 * registered on attach and removed on detach, or registered at once if the layout is already
 * attached. On each edit the watcher merges double newlines, truncates over-long text in at-most
 * mode, reformats the counter through getShowText, and reports to the listener whether the limit
 * is reached. Setters only change the fields that the watcher reads.
 */
package com.evneren.gugu.common.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LimitEditorLayout extends LinearLayout {

    /**
     * Holds at most one child: the first EditText passed to addView.
     */
    private FrameLayout mEditorContainer;
    private FrameLayout mIndicatorContainer;
    private TextView mIndicatorTextView;

    /**
     * Pixel margins for the counter, applied once to its FrameLayout params in the constructor.
     */
    private int mIndicatorMarginLeft = 0;
    private int mIndicatorMarginTop = 0;
    private int mIndicatorMarginRight = 0;
    private int mIndicatorMarginBottom = 0;

    private TextWatcher mTextWatcher;

    private int mMinCount;
    private int mMaxCount;
    /**
     * Either MODE_AT_LEAST or MODE_AT_MOST. For any other value, afterTextChanged updates nothing
     * and getShowText starts its span at index 0.
     */
    private int mLimitMode;
    private int mCountIndicatorSize;
    private int mCountIndicatorColor;
    /**
     * The value 0, which is the attribute default, turns off number coloring in getShowText.
     */
    private int mIndicatorNumberColor;
    /**
     * The max formatter receives (current count, max) and the min formatter receives (min) only,
     * so each needs the matching number of %d.
     */
    private String mMinCountFormatter;
    private String mMaxCountFormatter;


    private EditText mEditText;
    @Nullable
    private LimitEditorLayout.OnLimitTriggerListener mLimitTriggerListener;

    public LimitEditorLayout(Context context) {
        this(context, null);
    }

    public LimitEditorLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitEditorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // 以下数字为 R.styleable.LimitEditorLayout 中各属性的下标
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LimitEditorLayout, defStyleAttr, 0);
        // Both counts default to 0. In at-most mode a max of 0 makes afterTextChanged cut any
        // input to an empty string.
        mMinCount = a.getInt(9, 0);
        mMinCountFormatter = a.getString(10);
        if (TextUtils.isEmpty(mMinCountFormatter)) mMinCountFormatter = "最少输入%d个字";
        mMaxCount = a.getInt(7, 0);
        mMaxCountFormatter = a.getString(8);
        if (TextUtils.isEmpty(mMaxCountFormatter)) mMaxCountFormatter = "%d/%d";
        mLimitMode = a.getInt(11, MODE_AT_MOST);
        // The 12sp default is converted to pixels here because setTextSize below is called with
        // COMPLEX_UNIT_PX.
        mCountIndicatorSize = a.getDimensionPixelSize(6, resolveUnit(TypedValue.COMPLEX_UNIT_SP, 12));
        mCountIndicatorColor = a.getColor(0, Color.BLACK);
        mIndicatorNumberColor = a.getColor(5, 0);
        mIndicatorMarginLeft = a.getDimensionPixelOffset(2, 0);
        mIndicatorMarginTop = a.getDimensionPixelOffset(4, 0);
        mIndicatorMarginRight = a.getDimensionPixelOffset(3, 0);
        mIndicatorMarginBottom = a.getDimensionPixelOffset(1, 0);
        a.recycle();

        mEditorContainer = new FrameLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This call goes through the overridden addView. A FrameLayout is not an EditText, so it
        // reaches super.addView and becomes a direct child.
        addView(mEditorContainer, lp);

        mIndicatorContainer = new FrameLayout(context);
        addView(mIndicatorContainer, lp);

        mIndicatorTextView = new TextView(context);
        mIndicatorTextView.setTextColor(mCountIndicatorColor);
        mIndicatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCountIndicatorSize);
        if (mLimitMode == MODE_AT_MOST) {
            // mEditText is still null here, so getShowText colors one digit, the "0" of an initial
            // text such as "0/50".
            mIndicatorTextView.setText(getShowText(String.format(mMaxCountFormatter, 0, mMaxCount)));
        } else {
            mIndicatorTextView.setText(getShowText(String.format(mMinCountFormatter, mMinCount)));
        }
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.RIGHT;
        flp.setMargins(mIndicatorMarginLeft, mIndicatorMarginTop, mIndicatorMarginRight, mIndicatorMarginBottom);
        mIndicatorContainer.addView(mIndicatorTextView, flp);
    }

    public void setIndicatorMargin() {

    }

    public void setOnLimitTriggerListener(@Nullable LimitEditorLayout.OnLimitTriggerListener listener) {
        mLimitTriggerListener = listener;
    }

    public void setIndicatorText(@Nullable String text) {
        if (mIndicatorTextView != null) {
            mIndicatorTextView.setText(text);
        }
    }

    public void setCountIndicatorColor(@ColorRes int colorRes) {
        if (mIndicatorTextView != null) {
            mIndicatorTextView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
    }

    public void setLimitMode(int limitMode) {
        mLimitMode = limitMode;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public void setMinCount(int minCount) {
        mMinCount = minCount;
    }

    public void setMaxCountFormatter(String maxCountFormatter) {
        mMaxCountFormatter = maxCountFormatter;
    }

    public void setMinCountFormatter(String minCountFormatter) {
        mMinCountFormatter = minCountFormatter;
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * The other ViewGroup.addView overloads, including the one used during XML inflation, route
     * into this one, so every child passes through here.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            // Only the first EditText is placed. It always goes to index 0 of the editor
            // container, whatever index was passed.
            if (mEditorContainer.getChildCount() == 0) {
                // The params argument has the static type ViewGroup.LayoutParams, so this
                // constructor copies only width and height.
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(params);
                mEditorContainer.addView(child, 0, flp);
                setupEditText((EditText) child);
                // When the layout is already attached, onAttachedToWindow has already run, so the
                // watcher must be registered here or the EditText would never be watched.
                if (ViewCompat.isAttachedToWindow(this)) mEditText.addTextChangedListener(mTextWatcher);
            }
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Creates one watcher per EditText. It reads the mode, counts and formatters from fields at
     * each edit, so later setter calls take effect at the next change.
     */
    private void setupEditText(EditText editText) {
        mEditText = editText;
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Calling setText inside this callback re-enters the watcher synchronously, and this
            // repeats until the text has no "\n\n". For example, "a\n\n\nb" becomes "a\n\nb" and
            // then "a\nb".
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int lengthAfter) {
                // 将连续的空行合并为单个换行
                if (charSequence.toString().contains("\n\n")) {
                    // Pieces are joined by single newlines. A trailing newline is kept only when
                    // the text ended with one. For example, "a\n\nb" becomes "a\nb".
                    String[] escape = charSequence.toString().split("\n\n");
                    StringBuilder sb = new StringBuilder();
                    for (String s : escape) {
                        sb.append(s).append("\n");
                    }
                    if (sb.length() > 0 && !charSequence.toString().endsWith("\n\n")) sb.setLength(sb.length() - 1);
                    if (mEditText != null) {
                        // "\n\n".split("\n\n") yields no pieces, so sb stays empty.
                        // TPUtil.isStrEmpty decides whether a lone newline is set instead.
                        mEditText.setText(TPUtil.isStrEmpty(sb.toString()) ? "\n" : sb.toString());
                        mEditText.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The length counts UTF-16 units, so a character outside the BMP counts as 2.
                int length = editable.length();
                if (mLimitMode == MODE_AT_MOST) {
                    if (length > mMaxCount) { // 如果输入的字数大于最大字数
                        if(mEditText != null) {
                            // This setText re-enters afterTextChanged with exactly mMaxCount
                            // characters, so the counter and listener update there first. The
                            // outer call then continues with the old length. Example: with max 10
                            // and 15 characters pasted, the inner pass sees 10 and the outer pass
                            // formats min(15, 10) = 10.
                            mEditText.setText(editable.subSequence(0, mMaxCount));
                            mEditText.setSelection(mEditText.length());    // 设置光标在文本最后
                        }
                    }
                    if (mIndicatorTextView != null) {
                        String text = String.format(mMaxCountFormatter, length > mMaxCount ? mMaxCount : length, mMaxCount);
                        mIndicatorTextView.setText(getShowText(text));
                    }
                    if (mLimitTriggerListener != null) {
                        // The value is true once the limit is reached, not only when it is
                        // exceeded. For example, 10 characters with max 10 gives true.
                        mLimitTriggerListener.onTrigger(mLimitMode, length >= mMaxCount);
                    }
                } else if (mLimitMode == MODE_AT_LEAST) {
                    if (mIndicatorTextView != null) {
                        // In at-least mode the counter text depends only on mMinCount, not on the
                        // current length. Progress reaches callers only through the listener.
                        String text = String.format(mMinCountFormatter, mMinCount);
                        mIndicatorTextView.setText(getShowText(text));
                    }
                    if (mLimitTriggerListener != null) {
                        // With the default min of 0, this is always true.
                        mLimitTriggerListener.onTrigger(mLimitMode, length >= mMinCount);
                    }
                }
            }
        };
    }

    private CharSequence getShowText(String text) {
        if (mIndicatorNumberColor == 0) return text;
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mIndicatorNumberColor);
        SpannableString spannableString = new SpannableString(text);
        // The colored span covers as many characters as the shown number has digits. With
        // 12 characters and "%d/%d", it colors "12" at index 0.
        int length = mLimitMode == MODE_AT_LEAST ? String.valueOf(mMinCount).length()
                : mEditText == null ? 1 : String.valueOf(mEditText.length()).length();
        int start = 0;
        // The start index comes from the formatter string, not the formatted text. For "%d/%d"
        // both are 0.
        if (mLimitMode == MODE_AT_MOST) start = mMaxCountFormatter.indexOf("%d");
        else if (mLimitMode == MODE_AT_LEAST) start = mMinCountFormatter.indexOf("%d");
        spannableString.setSpan(foregroundColorSpan, start, start + length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Converts a value in the given unit to pixels with the screen's display metrics, truncating
     * toward zero.
     */
    private int resolveUnit(int unit, int value) {
        return (int) TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This pairs with the removal in onDetachedFromWindow, so each attach cycle adds the
        // watcher exactly once.
        if (mEditText != null) mEditText.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mEditText != null) mEditText.removeTextChangedListener(mTextWatcher);
        super.onDetachedFromWindow();
    }

    /**
     * The flag means count ≥ max in MODE_AT_MOST and count ≥ min in MODE_AT_LEAST. It can arrive
     * twice for one paste that gets truncated.
     */
    public interface OnLimitTriggerListener {
        void onTrigger(int limitMode, boolean trigger);
    }

    /**
     * Source-only constraint for lint, listing the two mode constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_AT_LEAST, MODE_AT_MOST})
    public @interface LimitMode {}

    public static final int MODE_AT_LEAST = 0;
    public static final int MODE_AT_MOST = 1;
}
