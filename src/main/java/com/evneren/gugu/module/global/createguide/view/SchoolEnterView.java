/*
 * Inflates an entry layout that has a flag image and a new-course count label, and exposes one
 * setter for each of them.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class SchoolEnterView extends RelativeLayout {

    private ImageView mCourseFlag;
    private TextView mNewCourseCount;
    public SchoolEnterView(@NonNull Context context) {
        this(context,null);
    }

    public SchoolEnterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SchoolEnterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.v_enter_school,this);

        mCourseFlag = findViewById(R.id.iv_course_flag);
        mNewCourseCount = findViewById(R.id.tv_new_course_count);
    }

    public void setShowFlag(boolean isNew){
        if(isNew){
            mCourseFlag.setVisibility(VISIBLE);
        }else{
            mCourseFlag.setVisibility(GONE);
        }
    }

    /**
     * A count of zero or below hides the label rather than showing a number; for example 3 shows
     * "3" and -1 hides it.
     */
    public void setNewCourseCount(int count){
        if(count<=0){
            mNewCourseCount.setVisibility(GONE);
        }else{
            mNewCourseCount.setVisibility(VISIBLE);
            mNewCourseCount.setText(String.valueOf(count));
        }
    }
}
