/*
 * A countdown display of days, hours, minutes and seconds, or of hours, minutes and seconds in
 * mode 1, built from an inflated layout. Attributes read in the constructor set item size,
 * padding, background, text size and colour, and are applied once to the digit and divider views.
 * setDiffTime takes the remaining seconds, stops any running timer and, for a positive value,
 * starts an RxJava interval that lowers the remaining milliseconds by one second per tick on the
 * main thread and redraws the digits. When every field reaches zero the listener is called and the
 * timer is disposed.
 */
package com.evneren.gugu.modules.match.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class TimeCountDownView extends LinearLayout {
    private View mView;
    private TextView tvDay, tvHour, tvMin, tvSeconds;
    private TextView tvDayDiv, tvHourDiv, tvMinDiv;

    /**
     * Last values shown; setTimes writes them and sortTimeText reads them for its zero check.
     */
    private long mDay, mHour, mMin, mSecond;//天，小时，分钟，秒
    private long[] times;//设置时间
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int itemMode = 0;//显示模式（0-天时分秒；1-时分秒）
    private int itemLeftPadding = 0;
    private int itemRightPadding = 0;
    private int itemBackgroundResId;
    private int itemTextSize = 12;
    private int itemTextColor = 0xFF666666;
    private int itemDivSize = 12;
    private int itemDivColor = 0xFF666666;

    /**
     * Remaining time in milliseconds, set from seconds by setDiffTime and lowered by 1000 on each
     * tick.
     */
    private long diff;//毫秒
    private OnTimeOverListener onTimeOverListener;

    public TimeCountDownView(Context context) {
        this(context, null);
    }

    public TimeCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read first, since initView applies them through initAttrs.
        init(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnTimeOverListener(OnTimeOverListener onTimeOverListener) {
        this.onTimeOverListener = onTimeOverListener;
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeCountDownView);
        // Indices follow the TimeCountDownView styleable; each default is the field's starting
        // value, so an absent attribute leaves the field as declared.
        itemWidth = a.getDimensionPixelSize(0, itemWidth);
        itemHeight = a.getDimensionPixelSize(1, itemHeight);
        itemLeftPadding = a.getDimensionPixelSize(3, itemLeftPadding);
        itemRightPadding = a.getDimensionPixelSize(4, itemRightPadding);
        itemMode = a.getInt(2, itemMode);
        itemBackgroundResId = a.getResourceId(5, itemBackgroundResId);
        itemTextSize = a.getDimensionPixelSize(6, itemTextSize);
        itemTextColor = a.getColor(7, itemTextColor);
        itemDivSize = a.getDimensionPixelSize(8, itemDivSize);
        itemDivColor = a.getColor(9, itemDivColor);
        a.recycle();
    }

    private void initView(Context context) {
        // With this view as root the layout is attached to it, and mView refers to this view.
        mView = View.inflate(context, R.layout.view_countdown, this);
        tvDay = (TextView) mView.findViewById(R.id.timeDown_day);
        tvHour = (TextView) mView.findViewById(R.id.timeDown_hour);
        tvMin = (TextView) mView.findViewById(R.id.timeDown_min);
        tvSeconds = (TextView) mView.findViewById(R.id.timeDown_seconds);
        tvDayDiv = (TextView) mView.findViewById(R.id.timeDown_day_divide);
        tvHourDiv = (TextView) mView.findViewById(R.id.timeDown_hour_divide);
        tvMinDiv = (TextView) mView.findViewById(R.id.timeDown_min_divide);

        initAttrs();
    }

    private void initAttrs() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A zero width or height keeps wrap_content; other values go through getPx with the dip
        // unit.
        if (itemWidth != 0) {
            lp.width = (int) getPx(TypedValue.COMPLEX_UNIT_DIP, itemWidth);
        }
        if (itemHeight != 0) {
            lp.height = (int) getPx(TypedValue.COMPLEX_UNIT_DIP, itemHeight);
        }

        // Mode 1 hides the day digits and their divider; any other mode shows them.
        if (itemMode == 1) {
            tvDay.setVisibility(GONE);
            tvDayDiv.setVisibility(GONE);
        } else {
            tvDay.setVisibility(VISIBLE);
            tvDayDiv.setVisibility(VISIBLE);
        }

        int lPadding = (int) getPx(TypedValue.COMPLEX_UNIT_DIP, itemLeftPadding);
        int rPadding = (int) getPx(TypedValue.COMPLEX_UNIT_DIP, itemRightPadding);
        // Each divider gains the right-padding value on its left and the left-padding value on its
        // right, on top of its existing padding.
        tvDayDiv.setPadding(tvDayDiv.getPaddingLeft() + rPadding, tvDayDiv.getPaddingTop(), tvDayDiv.getPaddingRight() + lPadding, tvDayDiv.getPaddingBottom());
        tvHourDiv.setPadding(tvHourDiv.getPaddingLeft() + rPadding, tvHourDiv.getPaddingTop(), tvHourDiv.getPaddingRight() + lPadding, tvHourDiv.getPaddingBottom());
        tvMinDiv.setPadding(tvMinDiv.getPaddingLeft() + rPadding, tvMinDiv.getPaddingTop(), tvMinDiv.getPaddingRight() + lPadding, tvMinDiv.getPaddingBottom());

        if (itemBackgroundResId != 0) {
            tvDay.setBackgroundResource(itemBackgroundResId);
            tvHour.setBackgroundResource(itemBackgroundResId);
            tvMin.setBackgroundResource(itemBackgroundResId);
            tvSeconds.setBackgroundResource(itemBackgroundResId);
        }

        // One LayoutParams instance is shared by all four digit views, so they all get the same
        // size.
        tvDay.setLayoutParams(lp);
        tvHour.setLayoutParams(lp);
        tvMin.setLayoutParams(lp);
        tvSeconds.setLayoutParams(lp);

        // getPx with the pixel unit returns the value as given.
        float textSize = getPx(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
        tvDay.setTextSize(textSize);
        tvHour.setTextSize(textSize);
        tvMin.setTextSize(textSize);
        tvSeconds.setTextSize(textSize);

        tvDay.setTextColor(itemTextColor);
        tvHour.setTextColor(itemTextColor);
        tvMin.setTextColor(itemTextColor);
        tvSeconds.setTextColor(itemTextColor);

        float divSize = getPx(TypedValue.COMPLEX_UNIT_PX, itemDivSize);
        tvDayDiv.setTextSize(divSize);
        tvHourDiv.setTextSize(divSize);
        tvMinDiv.setTextSize(divSize);

        tvDayDiv.setTextColor(itemDivColor);
        tvHourDiv.setTextColor(itemDivColor);
        tvMinDiv.setTextColor(itemDivColor);
    }

    private float getPx(int type, int i) {
        return TypedValue.applyDimension(type, i, getResources().getDisplayMetrics());
    }

    /**
     * Expects at least four entries, in the order day, hour, minute, second.
     */
    public void setTimes(long[] times) {
        mDay = times[0];
        mHour = times[1];
        mMin = times[2];
        mSecond = times[3];
    }

    /**
     * 设置剩余时间秒值
     * 并启动计时器刷新
     *
     * @param time
     */
    public void setDiffTime(long time) {
        // Seconds become milliseconds: setDiffTime(90) gives 90000, and the first tick one second
        // later shows 00, 00, 01, 29.
        diff = time * 1000;
        // Any earlier timer is disposed first, so repeated calls never leave two intervals
        // running; zero or negative input leaves the digits as they were.
        stop();
        if (diff > 0) {
            setTimeRun();
        }
    }

    private Disposable mTimeRun;

    private void setTimeRun() {
        // Interval ticks come from RxJava's computation scheduler, and observeOn moves them to the
        // main thread, where the TextViews may be changed. Nothing is redrawn before the first
        // tick.
        mTimeRun = Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        diff = diff - 1000;
                        sortTimeText(diff);
                    }
                });
    }

    private void sortTimeText(long diff) {
        // In mode 1 hours are not folded into days, so hours can pass 23.
        // For example, 90061000 ms gives day 1, hour 1, min 1, second 1 (hour 25 in mode 1).
        long day = itemMode == 1 ? 0 : diff / (1000 * 60 * 60 * 24L);
        long hour = diff / (1000 * 60 * 60) - day * 24;
        // Minutes and seconds always wrap at 60: 90061000 ms gives 1 minute and 1 second.
        long min = (diff / (60 * 1000)) % 60;
        long second = (diff / 1000) % 60;

        long[] times = new long[]{day, hour, min, second};
        setTimes(times);
        tvDay.setText(timeText(mDay));
        tvHour.setText(timeText(mHour));
        tvMin.setText(timeText(mMin));
        tvSeconds.setText(timeText(mSecond));

        // The check uses the values just stored; with setDiffTime(1) the single tick brings diff
        // to 0, shows all zeros, calls the listener and stops the timer.
        if (mDay == 0 && mHour == 0 && mMin == 0 && mSecond == 0) {
            if (onTimeOverListener != null) {
                onTimeOverListener.onTimeOver();
            }
            stop();
        }
    }

    private String timeText(long time) {
        StringBuilder builder = new StringBuilder();
        // Pads single digits to two places: 5 becomes "05", while 12 stays "12".
        if (time < 10) {
            builder.append("0");
        }
        builder.append(time);
        return builder.toString();
    }

    public void stop() {
        // Does nothing before the first timer starts; the disposed reference is kept, and
        // disposing it again has no effect in RxJava.
        if (mTimeRun != null) {
            mTimeRun.dispose();
        }
    }

    public interface OnTimeOverListener {
        void onTimeOver();
    }
}
