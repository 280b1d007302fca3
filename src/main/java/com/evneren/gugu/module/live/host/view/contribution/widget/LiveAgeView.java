/*
 * Draws an age badge whose background depends on sex and whose text padding depends on whether the
 * age has one digit or more.
 */
package com.evneren.gugu.module.live.host.view.contribution.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

public class LiveAgeView extends FrameLayout {

    private TextView mTvAge;

    public LiveAgeView(@NonNull Context context) {
        this(context,null);
    }

    public LiveAgeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LiveAgeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_contributor_age, this);
        init();
    }

    private void init() {
        mTvAge = (TextView) findViewById(R.id.tv_age);
    }

    public void setData(int sex,int age){
        // Ages below 10, negative ones included, get a 19dp left inset instead of 16dp: age 7 uses
        // 19dp and age 25 uses 16dp, and the right inset stays 3dp in both cases.
        if(age < 10) {
            mTvAge.setPadding(DisplayUtils.dp2px(19), 0, DisplayUtils.dp2px(3),0);
        } else {
            mTvAge.setPadding(DisplayUtils.dp2px(16), 0, DisplayUtils.dp2px(3),0);
        }
        mTvAge.setText(String.valueOf(age));
        mTvAge.requestLayout();
        // Only sex 0 selects the girl background; every other value, unexpected ones included,
        // gets the boy background.
        if(sex == 0){
            mTvAge.setBackgroundResource(R.drawable.bg_live_age_view_girl);
        }else {
            mTvAge.setBackgroundResource(R.drawable.bg_live_age_view_boy);
        }
    }
}
