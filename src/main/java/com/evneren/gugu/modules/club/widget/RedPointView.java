/*
 * Shows a count badge: setData hides the view for zero and otherwise shows the number, while
 * setStyle turns it into a small colored dot with no text. Both methods work on the TextView that
 * each constructor inflates from view_red_point, so either can be called right after construction.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;

/**
 * 红点控件
 */
public class RedPointView extends LinearLayout {

    private TextView mTextViewPoint;
    //边框宽度
    private final int BORDER_WIDTH = ScreenUtil.dpToPx(1);
    /**
     * Diameter of the dot made by setStyle; the oval drawable and the TextView's width and height
     * are all set to this value.
     */
    private final int SIZE = ScreenUtil.dpToPx(7);

    public RedPointView(Context context) {
        super(context);
        initView();
    }

    public RedPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RedPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_red_point, this);
        mTextViewPoint = (TextView) findViewById(R.id.textViewPoint);
    }

    /**
     * Zero hides the whole view with GONE, so it takes no space. Any other value, negatives
     * included, is shown as text, and 99 or more is replaced by the view_red_point_total string: 5
     * shows "5", 120 shows that string.
     */
    public void setData(int num) {
        if (num == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mTextViewPoint.setText(num >= 99 ? getContext().getString(R.string.view_red_point_total) : num + "");
        }
    }

    /**
     * Both arguments go through Color.parseColor, so each must be a color string such as "#FC6970"
     * or it throws IllegalArgumentException. The border is stroked in the fill color.
     */
    public void setStyle(String colorBg, String numColorStr) {
        int color = Color.parseColor(colorBg);
        int numColor = Color.parseColor(numColorStr);

        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setShape(GradientDrawable.OVAL);
        bgShape.setColor(color);
        bgShape.setStroke(BORDER_WIDTH, color);
        bgShape.setSize(SIZE, SIZE);

        mTextViewPoint.setBackgroundDrawable(bgShape);
        mTextViewPoint.setTextColor(numColor);
        // The existing layout params are changed in place and apply on the next layout pass. The
        // text is cleared so the dot shows no number, and the view is made visible even if setData
        // had hidden it.
        mTextViewPoint.getLayoutParams().width = SIZE;
        mTextViewPoint.getLayoutParams().height = SIZE;
        mTextViewPoint.setText("");
        setVisibility(VISIBLE);
    }
}
