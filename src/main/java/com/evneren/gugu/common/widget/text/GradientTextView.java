/*
 * Paints text with a linear gradient between two colours read from XML attributes, both black by
 * default. init reads the colours, then onLayout builds a gradient running from the view's
 * top-left to its bottom-right corner and sets it as the text paint's shader, so the gradient
 * follows the bounds from the last layout that changed them.
 */
package com.evneren.gugu.common.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evneren.gugu.R;

/**
 * 渐变文本
 */
public class GradientTextView extends AppCompatTextView {
    @ColorInt private int startColor = Color.BLACK;
    @ColorInt private int endColor = Color.BLACK;

    public GradientTextView(Context context) {
        super(context);
        init(context, null);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
            // Styleable entries are read by index: index 1 gives the start colour and index 0
            // gives the end colour.
            startColor = array.getColor(1, startColor);
            endColor = array.getColor(0, endColor);
            array.recycle();
        }
        // The shader set in onLayout supplies the glyph colours, and this call gives the paint an
        // opaque base colour underneath it.
        setTextColor(Color.BLACK);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient is rebuilt only when the size or position changes. CLAMP extends the end
        // colours beyond the ends of the gradient line.
        if (changed) {
            LinearGradient gradient = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
        }
    }
}
