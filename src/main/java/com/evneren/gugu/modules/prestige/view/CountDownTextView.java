/*
 * TextView that counts down whole seconds, showing an optional prefix and suffix around the
 * formatted time. startCountdown shows the current value and posts a delayed message; the handler
 * subtracts one step and calls countdown again, until zero ends counting and notifies the
 * listener. enableCount records that counting was requested and mCounting that messages are live,
 * so detaching pauses the countdown and attaching resumes it.
 */
package com.evneren.gugu.modules.prestige.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * 倒计时TextView
 */
@SuppressWarnings("SpellCheckingInspection")
public class CountDownTextView extends AppCompatTextView {
    /**
     * 倒计时回调
     */
    public interface OnCountDownListener {
        /**
         * Called when countdown reaches zero, either from a handler message or directly from
         * startCountdown when the length is already zero or less.
         */
        void onFinish(CountDownTextView countDownTextView);
    }

    /**
     * 倒计时的事件，1秒为单位
     */
    private static final int COUNTDOWN_STEP = 1;
    /**
     * Message code for a pending tick; removing messages with this code cancels the countdown.
     */
    private static final int WHAT_COUNTDOWN = 1;

    /**
     * 是否开启倒计时
     */
    private boolean enableCount = false;
    /**
     * 倒计时回调
     */
    private OnCountDownListener mCountDownListener;
    /**
     * 是否在倒计时
     */
    private boolean mCounting;
    /**
     * 倒计时的总长度
     */
    private int mCountdownLength;
    /**
     * 倒计时前缀文字
     */
    private String mPrefix;
    /**
     * 倒计时后缀文字
     */
    private String mSuffix;
    /**
     * 处理倒计时的Handler
     */
    private CountdownHandler mHandler = new CountdownHandler(this);

    public void setCountDownListener(OnCountDownListener listener) {
        mCountDownListener = listener;
    }

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountdown(int time) {
        setCountdown(time, true);
    }

    public void setCountdown(int time, boolean countdown) {
        setCountdown(null, null, time, countdown);
    }

    public void setCountdown(String prefix, String suffix, int time, boolean countdown) {
        mPrefix = prefix;
        mSuffix = suffix;
        mCountdownLength = time;
        // The initial value is shown even when counting does not start.
        updateTextView(mCountdownLength);
        if (countdown) {
            startCountdown();
        }
    }

    public int getCountdownLength() {
        return mCountdownLength;
    }

    public void startCountdown() {
        // Dropping any pending tick first keeps a restart from running two chains of messages.
        mHandler.removeMessages(WHAT_COUNTDOWN);
        enableCount = true;
        mCounting = true;
        countdown(mCountdownLength);
    }

    public void stopCountdown() {
        enableCount = false;
        mCounting = false;
        mHandler.removeMessages(WHAT_COUNTDOWN);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only a countdown that was requested and is not already running, such as one
        // paused on detach.
        if (enableCount && !mCounting) {
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pausing here keeps enableCount, so reattaching resumes a countdown that was paused here.
        if (enableCount && mCounting) {
            mCounting = false;
            mHandler.removeMessages(WHAT_COUNTDOWN);
        }
        super.onDetachedFromWindow();
    }


    /**
     * 倒计时
     *
     * @param length 倒计长度
     */
    private void countdown(int length) {
        if (length > 0) {
            // mCountdownLength stays one below the shown value; with 5 shown it holds 4, so a
            // restart after a pause continues from 4 rather than repeating 5.
            mCountdownLength--;
            updateTextView(length);
            Message message = mHandler.obtainMessage(WHAT_COUNTDOWN);
            // The shown value travels in arg1 and the handler subtracts COUNTDOWN_STEP, so each
            // message, sent 1000 ms later, shows one less.
            message.arg1 = length;
            mHandler.sendMessageDelayed(message, 1000);
        } else {
            mCounting = false;
            if (mCountDownListener != null) {
                mCountDownListener.onFinish(this);
            }
        }

    }

    /**
     * 设置倒计时自定义文字
     */
    private void updateTextView(int length) {
        // A null or empty prefix or suffix becomes an empty string.
        String prefix = TextUtils.isEmpty(mPrefix) ? "" : mPrefix;
        String suffix = TextUtils.isEmpty(mSuffix) ? "" : mSuffix;
        setText(prefix + convertTime(length) + suffix);
    }

    /**
     * 把秒数转换为时分秒格式的文字
     *
     * @param time 秒数
     * @return 格式化后的时间
     */
    private String convertTime(int time) {
        // Hours appear only when nonzero: 3725 gives 1:02:05 and 125 gives 02:05.
        int seconds = time % 60;
        int minutes = time / 60 % 60;
        int hours = time / 3600;
        Formatter formatter = new Formatter(Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * 主要用Handler来更新UI，不会造成内存泄漏
     */
    private static class CountdownHandler extends Handler {
        /**
         * Holds the view weakly, so a queued tick does not keep it alive; once the view is
         * collected, the tick is dropped.
         */
        final WeakReference<CountDownTextView> reference;

        CountdownHandler(CountDownTextView cdtv) {
            reference = new WeakReference<CountDownTextView>(cdtv);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_COUNTDOWN:
                    int length = msg.arg1 - COUNTDOWN_STEP;
                    CountDownTextView countDownTextView = reference.get();
                    if (null != countDownTextView) {
                        countDownTextView.countdown(length);
                    }
                    break;
            }
        }
    }
}
