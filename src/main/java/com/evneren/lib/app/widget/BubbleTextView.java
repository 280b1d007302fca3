/*
 * A TextView that shows either a small round dot or a short count string, depending on its mode.
 * The constructor reads the styled attributes once. Minimum size and padding are stored but are
 * applied only by their setters, or when setMode switches into text mode. onMeasure and onDraw
 * branch on the mode: text mode defers to TextView, while dot mode forces a square of mDotSize and
 * paints two concentric circles. setBubbleText(int) turns a number into text through a replaceable
 * NumberTextGenerator and hides the view when the result is empty or "0".
 */
package com.evneren.lib.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.evneren.lib.app.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 显示数字气泡或圆点的 TextView
 */
public class BubbleTextView extends AppCompatTextView{

    /**
     * SOURCE retention means this check exists only for lint. At runtime setMode accepts any int,
     * and every value other than MODE_TEXT measures and draws as a dot.
     */
    @IntDef(value = {
            MODE_TEXT,
            MODE_DOT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BubbleMode{}

    public final static int MODE_TEXT = 0;//显示数字
    public final static int MODE_DOT = 1;//显示圆点

    @BubbleMode
    private int mode = MODE_DOT;

    /**
     * One paint serves both circles. Its color is switched before each drawCircle, so the stroke
     * circle must be drawn before the fill circle.
     */
    private Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDotSize;
    private int mDotStokeColor;
    private int mDotStokeSize;
    private int mDotFillColor;

    /**
     * Kept so that setMode can apply them again each time the view enters text mode.
     */
    private int minTextWidth;
    private int minTextHeight;

    private int textPaddingLeft;
    private int textPaddingTop;
    private int textPaddingRight;
    private int textPaddingBottom;

    private NumberTextGenerator numberTextGenerator = new DefaultNumberTextGenerator();

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.defaultBubbleStyle);
    }

    public BubbleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mDotPaint.setStyle(Paint.Style.FILL);

        // Values come from the XML attributes first, then from the style the defStyleAttr theme
        // attribute points to. No fallback style resource is given.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleTextView, defStyleAttr, 0);

        mode = typedArray.getInt(R.styleable.BubbleTextView_mode, MODE_DOT);
        mDotSize = typedArray.getDimensionPixelSize(R.styleable.BubbleTextView_dotSize, dp2Px(10));
        mDotStokeColor = typedArray.getColor(R.styleable.BubbleTextView_dotStorkColor, Color.WHITE);
        mDotStokeSize = typedArray.getDimensionPixelSize(R.styleable.BubbleTextView_dotStorkSize, dp2Px(1));
        mDotFillColor = typedArray.getColor(R.styleable.BubbleTextView_dotColor, ContextCompat.getColor(context, R.color.bubble_text_view_dot_fill_color));

        setTextColor(typedArray.getColor(R.styleable.BubbleTextView_textColor, Color.WHITE));
        // getDimensionPixelSize has already converted the value, so the unit is PX. The default is
        // 9sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.BubbleTextView_textSize, sp2Px(9)));
        setBackgroundResource(typedArray.getResourceId(R.styleable.BubbleTextView_textBg, R.drawable.shape_default_bubble_text_bg));
        minTextWidth = typedArray.getDimensionPixelSize(R.styleable.BubbleTextView_textMinWidth, dp2Px(12));
        minTextHeight = typedArray.getDimensionPixelSize(R.styleable.BubbleTextView_textMinHeight, dp2Px(12));
        textPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.BubbleTextView_textPaddingLeft, dp2Px(5));
        textPaddingTop = typedArray.getDimensionPixelSize(R.styleable.BubbleTextView_textPaddingTop, dp2Px(1));
        textPaddingRight = typedArray.getDimensionPixelSize(R.styleable.BubbleTextView_textPaddingRight, dp2Px(5));
        textPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.BubbleTextView_textPaddingBottom, dp2Px(1));

        typedArray.recycle();

        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setIncludeFontPadding(false);
        // In the layout editor, setBubbleText(0) becomes "0" through the default generator, so the
        // preview view is GONE.
        if (isInEditMode()) {
            setBubbleText(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dot mode ignores the parent's specs and the padding. For example, a 10dp dot at density
        // 2 always measures 20x20 px.
        if (mode == MODE_TEXT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(mDotSize, mDotSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == MODE_TEXT) {
            super.onDraw(canvas);
        } else {
            // The outer radius is half the width. For a 20 px dot with a 2 px stroke, the stroke
            // circle has radius 10 and the fill has radius 8, leaving a ring as wide as the
            // stroke.
            int centerX = getMeasuredWidth() / 2;
            int centerY = getMeasuredHeight() / 2;

            mDotPaint.setColor(mDotStokeColor);
            canvas.drawCircle(centerX, centerY, centerX, mDotPaint);

            mDotPaint.setColor(mDotFillColor);
            canvas.drawCircle(centerX, centerY, centerX - mDotStokeSize, mDotPaint);
        }
    }

    /**
     * setMinWidth takes effect at once, but in dot mode onMeasure ignores it.
     */
    public void setMinTextWidth(int minTextWidth) {
        this.minTextWidth = minTextWidth;
        setMinWidth(minTextWidth);
    }

    public void setMinTextHeight(int minTextHeight) {
        this.minTextHeight = minTextHeight;
        setMinHeight(minTextHeight);
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        this.textPaddingLeft = left;
        this.textPaddingTop = top;
        this.textPaddingRight = right;
        this.textPaddingBottom = bottom;
        setPadding(left, top, right, bottom);
    }

    public void setTextBackgroundRes(@DrawableRes int textBackgroundRes) {
        setBackgroundResource(textBackgroundRes);
    }

    /**
     * Takes a color resource id, not a color int, and resolves it here. postInvalidate may be
     * called from any thread.
     */
    public void setDotColor(@ColorRes int dotColor) {
        this.mDotFillColor = ContextCompat.getColor(getContext(), dotColor);
        postInvalidate();
    }

    public void setDotStorkSize(@Px int dotStorkSize) {
        this.mDotStokeSize = dotStorkSize;
        postInvalidate();
    }

    public void setDotStorkColor(@ColorRes int dotStorkColor) {
        this.mDotStokeColor = ContextCompat.getColor(getContext(), dotStorkColor);
        postInvalidate();
    }

    /**
     * onMeasure reads the new size on the next layout pass. This method itself only schedules a
     * redraw.
     */
    public void setDotSize(@Px int dotSize) {
        this.mDotSize = dotSize;
        postInvalidate();
    }

    @BubbleMode
    public int getMode() {
        return mode;
    }

    /**
     * Does nothing if the mode is unchanged. Leaving text mode does not clear the min size or
     * padding, which dot measurement ignores anyway. requestLayout is needed because the two modes
     * measure differently.
     */
    public void setMode(@BubbleMode int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            if (mode == MODE_TEXT) {
                setMinWidth(minTextWidth);
                setMinHeight(minTextHeight);
                setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
            }
            requestLayout();
        }
    }

    public NumberTextGenerator getNumberTextGenerator() {
        return numberTextGenerator;
    }

    public void setNumberTextGenerator(NumberTextGenerator numberTextGenerator) {
        this.numberTextGenerator = numberTextGenerator;
    }

    /**
     * With a null generator, String.valueOf is used, so -3 shows as "-3" and stays visible. The
     * default generator maps it to "0" and hides the view.
     */
    public void setBubbleText(int number){
        if(numberTextGenerator != null) {
            setBubbleText(numberTextGenerator.valueOfInt(number));
        }else{
            setBubbleText(String.valueOf(number));
        }
    }

    /**
     * Visibility follows the text alone and the mode is left unchanged, so in dot mode the text
     * only decides whether the dot shows.
     */
    public void setBubbleText(CharSequence text){
        setText(text);
        if(TextUtils.isEmpty(text) || TextUtils.equals("0", text)){
            setVisibility(View.GONE);
        }else{
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * This path signals the count through the mode, not through visibility. For example, 150
     * becomes "99+" in text mode, while 0 or less passes null and switches to dot mode.
     */
    @Deprecated
    public void setNumber(int number){
        if (number > 99) {
            setNumberText("99+");
        } else if(number > 0){
            setNumberText(String.valueOf(number));
        } else {
            setNumberText(null);
        }
    }

    @Deprecated
    public void setNumberText(@Nullable String textStr){
        if(TextUtils.isEmpty(textStr)){
            setMode(MODE_DOT);
        } else {
            setMode(MODE_TEXT);
            setText(textStr);
        }
    }

    private int dp2Px(int dp) {
        // The cast truncates. For example, 1dp at density 1.5 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int sp2Px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public static class DefaultNumberTextGenerator implements NumberTextGenerator{
        @Override
        public CharSequence valueOfInt(int number) {
            // For example, 120 gives "99+", 7 gives "7", and -5 gives "0".
            if (number > 99) {
                return "99+";
            }else if(number > 0){
                return String.valueOf(number);
            }else{
                return "0";
            }
        }
    }

    /**
     * setBubbleText hides the view when this returns empty text or exactly "0".
     */
    public interface NumberTextGenerator{
        CharSequence valueOfInt(int number);
    }
}
