/*
 * A two-tab header bar: the tab labels come from an inflated layout, and the view itself paints a
 * short rounded indicator under the selected half. setData fills both labels, wires their clicks
 * and sets the initial selection, so until it has been called with at least two entries, taps on
 * the tabs do nothing. A tap first notifies the listener with the tab index and then, only if that
 * tab was not already selected, calls setTabSelected. That method recolours both labels, updates
 * currentSelected and invalidates so onDraw moves the indicator. currentSelected is the one piece
 * of state shared by the colour logic and the drawing code.
 */
package com.evneren.gugu.module.school.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

import java.util.List;

public class DiscussContentTabView extends LinearLayout implements View.OnClickListener {
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private RectF rectF = new RectF();
    private Paint indicatorPaint;
    private TextView tab1, tab2;
    /**
     * 0 means the left tab is selected; onDraw treats any other value as the right tab.
     */
    private int currentSelected = 0;
    private OnTabClickListener mOnTabClickListener;

    public DiscussContentTabView(Context context) {
        this(context, null);
    }

    public DiscussContentTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscussContentTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_school_discuss_content_tab, this);
        // A LinearLayout without a background skips onDraw by default; clearing this flag is what
        // lets the indicator be painted.
        setWillNotDraw(false);

        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.color_fc6970));
    }

    public void setData(List<String> list, int currentSelected) {
        // Lists with fewer than two entries leave the view unchanged, including the previous
        // selection and click wiring; entries past the second are ignored.
        if(list.size() < 2) {
            return;
        }
        this.currentSelected = currentSelected;
        tab1.setText(list.get(0));
        tab1.setOnClickListener(this);
        tab2.setText(list.get(1));
        tab2.setOnClickListener(this);
        // The index is not range checked: any value other than 0 highlights the right tab.
        if(this.currentSelected == 0) {
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_222222));
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
        }else {
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_222222));
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
        }
        invalidate();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.mOnTabClickListener = onTabClickListener;
    }

    /**
     * Positions other than 0 and 1 are ignored, leaving colours and indicator as they were.
     */
    public void setTabSelected(int position) {
        if(position == 0){
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_222222));
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            currentSelected = 0;
            invalidate();
        }else if(position == 1) {
            tab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_222222));
            tab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            currentSelected = 1;
            invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == tab1) {
            if(null != mOnTabClickListener) {
                // The listener fires on every tap, even on the tab that is already selected, so it
                // must tolerate repeated indices.
                mOnTabClickListener.onOnItemClick(0);
            }
            if(currentSelected == 1) {
                setTabSelected(0);
            }
        }else if(v == tab2) {
            if(null != mOnTabClickListener) {
                mOnTabClickListener.onOnItemClick(1);
            }
            if(currentSelected == 0) {
                setTabSelected(1);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left;
        if(currentSelected == 0) {
            // The 55dp bar is centred in the selected half. Example, width 400px at density 2 (bar
            // 110px): tab 0 gives left (200 - 110) / 2 = 45, centre 100 = width / 4; tab 1 gives
            // left 400 - (100 + 55) = 245, centre 300 = 3 * width / 4. The halving of the width is
            // integer division.
            left = (getMeasuredWidth() / 2 - dp2px(55)) / 2F;
        }else {
            left = getMeasuredWidth() - (getMeasuredWidth() / 4 + dp2px(55) / 2);
        }
        // The bar fills the bottom 2dp of the view; a radius of half that height rounds its ends
        // fully.
        float top = getMeasuredHeight() - dp2px(2);
        float bottom = getMeasuredHeight();
        float right = left + dp2px(55);
        rectF.set(left, top, right, bottom);
        float radius = dp2px(2) / 2f;
        canvas.drawRoundRect(rectF, radius, radius, indicatorPaint);
    }

    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnTabClickListener {
        /**
         * Receives 0 for the left tab and 1 for the right tab.
         */
        void onOnItemClick(int index);
    }
}
