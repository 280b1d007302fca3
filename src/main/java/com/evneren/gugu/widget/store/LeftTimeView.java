/*
 * Shows a remaining duration, given in seconds, as separate hour, minute and second text views
 * inflated from its own layout.
 */
package com.evneren.gugu.widget.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class LeftTimeView extends LinearLayout{
    private TextView mLeftHour;
    private TextView mLeftMinute;
    private TextView mLeftSecond;

    public LeftTimeView(Context context) {
        super(context);
        initView();
    }

    public LeftTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LeftTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LeftTimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_left_time,this);
        mLeftHour = (TextView) findViewById(R.id.left_hour);
        mLeftMinute = (TextView) findViewById(R.id.left_minutes);
        mLeftSecond= (TextView) findViewById(R.id.left_second);

    }

    public void setTime(long num){
        // Hours are not wrapped at 24, so 90000 seconds shows 25 hours. Negative input gives
        // negative parts, because Java division and remainder keep the sign.
        int hour = (int) (num / 3600);
        int minuts = (int) ((num % 3600 ) / 60);
        // For 3725 seconds this gives 1 hour, 2 minutes and 5 seconds. Values are shown without
        // zero padding, so 5 appears as "5".
        int seconds = (int) ((num % 60 ) % 60);
        mLeftHour.setText("" + hour);
        mLeftMinute.setText("" + minuts);
        mLeftSecond.setText("" + seconds);

    }
}
