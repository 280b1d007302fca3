/*
 * Shows a countdown banner for a limited-time offer. setData loads the background image, turns a
 * count of remaining seconds into an absolute deadline and starts a timer. The timer is a Runnable
 * posted on this view. It redraws the hours, minutes and seconds left once a second and reposts
 * itself while time remains and isTimerRunning is true; otherwise it hides the view through
 * stopTimer. Outside the layout editor the view starts hidden and first appears on a timer tick.
 */
package com.evneren.gugu.modules.cloud.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.lib.core.common.TimeUtil;

public class BuyAllShopView extends FrameLayout {

    private SimpleDraweeView sdvBg;
    private TextView tvTime;

    private Runnable timerRunnable;
    /**
     * Absolute deadline in epoch milliseconds; each tick recomputes the time left from the current
     * clock, so late ticks do not add up to drift.
     */
    private long targetTime;
    /**
     * Keeps startTimer from starting a second tick chain and tells the running chain to end.
     */
    private boolean isTimerRunning = false;

    public BuyAllShopView(@NonNull Context context) {
        this(context, null);
    }

    public BuyAllShopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuyAllShopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(@NonNull Context cxt) {
        inflate(cxt, R.layout.v_buy_all_shop, this);

        sdvBg = (SimpleDraweeView) findViewById(R.id.sdv_bg);
        tvTime = (TextView) findViewById(R.id.tv_time);

        if (!isInEditMode()) {
            setVisibility(GONE);
        }

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                long remainingTime = targetTime - System.currentTimeMillis();
                if (remainingTime > 0 && isTimerRunning) {
                    setVisibility(VISIBLE);
                    tvTime.setText(GuGuContextUtil.getApplication().getString(R.string.format_limit_time,
                            TimeUtil.getLimitHourInMilliseconds(remainingTime),
                            TimeUtil.getLimitMinInMilliseconds(remainingTime),
                            TimeUtil.getLimitSecondInMilliseconds(remainingTime)));
                    postDelayed(timerRunnable, 1000L);
                } else {
                    stopTimer();
                }
            }
        };
    }

    public void setData(BuyAllInfo info) {
        if (info != null && info.remainingTime > 0) {
            sdvBg.setImageURI(QiniuUtil.fixQiniuServerUrl(info.icon));
            // info.remainingTime is in seconds: 90 gives a deadline 90000 ms from now.
            targetTime = System.currentTimeMillis() + info.remainingTime * 1000L;
            startTimer();
        } else {
            stopTimer();
        }
    }

    public void startTimer() {
        if (!isTimerRunning) {
            isTimerRunning = true;
            post(timerRunnable);
        }
    }

    /**
     * Only clears the flag and hides the view; a tick already posted still runs once, sees the
     * flag off and ends the chain.
     */
    public void stopTimer() {
        isTimerRunning = false;
        setVisibility(GONE);
    }
}
