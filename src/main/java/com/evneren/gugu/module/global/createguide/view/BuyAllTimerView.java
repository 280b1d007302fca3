/*
 * Counts down whole seconds on a one-second RxJava interval that is tied to the view's lifecycle.
 * Each tick on the main thread writes hours, minutes and seconds into three text views. A nonzero
 * threshold hides the digit container until the remaining time reaches it. Each tick notifies the
 * change listener, and the over listener fires when the count reaches zero. Nothing runs until
 * setCountDownTime is called with a positive value, and each call disposes the previous timer.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class BuyAllTimerView extends LinearLayout {

    private int countDownTime;
    private TextView tvHour;
    private TextView tvMin;
    private TextView tvSeconds;
    /**
     * In the layout editor preview this is 30 px. Otherwise it is 16 dp converted to pixels.
     */
    private int itemWidth = isInEditMode() ? 30 : DisplayUtils.dp2px(16) ;
    /**
     * Stays 0 unless the height attribute is set.
     */
    private int itemHeight;
    private ViewGroup container;
    /**
     * Seconds threshold for showing the digits. A value of 0 turns off hiding and showing during
     * ticks.
     */
    private int triggerVisible;


    private Disposable timerDisposable;
    private OnTimerOverListener onTimeOverListener;
    private OnTimeChangeListener onTimeChangeListener;

    public BuyAllTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public BuyAllTimerView(Context context) {
        this(context, null);
    }

    public BuyAllTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        Drawable bgDrawable = ContextCompat.getDrawable(context, R.drawable.djs_fuzhuang);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BuyAllTimerView);
            // Styleable values are read by index: 2 is item width, 1 is item height and 0 is
            // background. Each falls back to the field default when absent.
            itemWidth = ta.getDimensionPixelSize(2, itemWidth);
            itemHeight = ta.getDimensionPixelSize(1, itemHeight);
            // Replaces the default background only when the attribute is set.
            if (ta.hasValue(0)) {
                bgDrawable = ta.getDrawable(0);
            }
            ta.recycle();
        }
        View view = View.inflate(context, R.layout.view_buy_all_timer,this);
        container = (ViewGroup) view.findViewById(R.id.element_container);
        ViewCompat.setBackground(container, bgDrawable);
        tvHour = (TextView) view.findViewById(R.id.tv_hour);
        tvMin = (TextView) view.findViewById(R.id.tv_min);
        tvSeconds = (TextView) view.findViewById(R.id.tv_seconds);
        setItemViewSize(tvHour);
        setItemViewSize(tvMin);
        setItemViewSize(tvSeconds);
        // The container starts invisible. Only a tick with a nonzero threshold that has been
        // reached makes it visible.
        hideAllElements();
    }

    /**
     * This relies on the layout params that the inflated layout already gave the view, and
     * overwrites their width and height.
     */
    private void setItemViewSize(@NonNull View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        view.setLayoutParams(layoutParams);
    }

    public void setCountDownTime(int countDownTime, int triggerVisible) {
        this.countDownTime = countDownTime;
        this.triggerVisible = triggerVisible;

        // Disposing first keeps repeated calls from leaving two intervals that both decrement
        // countDownTime.
        stopTimer();
        // A count of zero or less starts nothing, and the display is left as it was.
        if (this.countDownTime > 0) {
            startTimer();
        }
    }

    public void setOnTimeOverListener(OnTimerOverListener onTimeOverListener) {
        this.onTimeOverListener = onTimeOverListener;
    }

    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        this.onTimeChangeListener = onTimeChangeListener;
    }

    private void startTimer() {
        // The first emission comes after one second, so the digits do not change until then. The
        // lifecycle binding ties the subscription to this view's lifecycle.
        timerDisposable = Observable
                .interval(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Long>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // The count drops before rendering, so each tick shows the time left after
                        // that second.
                        countDownTime--;
                        if (triggerVisible != 0) {
                            if (countDownTime <= triggerVisible) {
                                showAllElements();
                            } else {
                                hideAllElements();
                            }
                        }
                        // Example: 3725 gives hour 1, min 62 % 60 = 2 and seconds 5, shown as 01,
                        // 02, 05. Hours are not wrapped, so 100 or more hours shows three digits.
                        int hour = countDownTime / 60 / 60;
                        int min = countDownTime / 60;
                        int seconds = countDownTime;
                        seconds %= 60;
                        min %= 60;
                        tvHour.setText(formatTimeText(hour));
                        tvMin.setText(formatTimeText(min));
                        tvSeconds.setText(formatTimeText(seconds));
                        if (onTimeChangeListener != null) onTimeChangeListener.onTimeChange(countDownTime);
                        // Reaching zero disposes the interval before notifying, so the over
                        // listener fires once for this countdown.
                        if (countDownTime < 1) {
                            stopTimer();
                            if (onTimeOverListener != null) {
                                onTimeOverListener.onTimerOver();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                    }
                });
    }

    private void hideAllElements() {
        // The guard skips calling setVisibility when the container is already invisible, so
        // repeated ticks make no change.
        if (container.getVisibility() == View.INVISIBLE) return;
        container.setVisibility(INVISIBLE);
    }

    private void showAllElements() {
        if (container.getVisibility() == VISIBLE) return;
        container.setVisibility(VISIBLE);
    }


    /**
     * Does nothing when no timer has been started.
     */
    public void stopTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    /**
     * Pads values under ten to two characters, for example 7 becomes 07 and 45 stays 45.
     */
    private static String formatTimeText(long value) {
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }


    /**
     * Called on the main thread when the countdown reaches zero.
     */
    public interface OnTimerOverListener {
        void onTimerOver();
    }

    public interface OnTimeChangeListener {
        /***
         * 倒计时回调
         * @param countDownTime 剩余时间 秒为单位
         */
        void onTimeChange(int countDownTime);
    }
}
