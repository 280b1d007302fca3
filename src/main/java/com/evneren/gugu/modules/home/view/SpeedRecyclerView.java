/*
 * Caps fling speed on each axis to plus or minus FLING_MAX_VELOCITY before normal RecyclerView
 * fling handling; constructors just pass through.
 */
package com.evneren.gugu.modules.home.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 自定义的RecyclerView
 * 限制最大滑动速度
 */
public class SpeedRecyclerView extends RecyclerView {
    /**
     * In pixels per second, the unit RecyclerView passes to fling.
     */
    private final int FLING_MAX_VELOCITY  = 8000;
    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(solveVelocity(velocityX), solveVelocity(velocityY));
    }

    /**
     * Keeps the sign and caps the size: 12000 becomes 8000, -9500 becomes -8000, and 0 stays 0.
     */
    private int solveVelocity(int velocity){
        if(velocity > 0){
            return Math.min(velocity, FLING_MAX_VELOCITY);
        }
        return Math.max(velocity, -FLING_MAX_VELOCITY);
    }
}
