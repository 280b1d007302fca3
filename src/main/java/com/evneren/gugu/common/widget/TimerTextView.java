/*
 * Shows a countdown as HH:MM:SS on a TextView. startCountDownDiff takes seconds, converts them to
 * milliseconds and starts a CountDownTimer through startTimer, which first cancels any timer
 * already running. Each tick updates the text and writes the remaining milliseconds into the bound
 * MatchList. On finish the view shows zeros and calls the OnTimeOverListener. Detaching from the
 * window cancels the timer.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evneren.gugu.modules.match.domain.MatchList;

public class TimerTextView extends TextView {

    /**
     * Optional match that receives the remaining time on each update; stays null until setElement
     * is called.
     */
    private MatchList               element;
    private OnTimeOverListener      onTimeOverListener;
    /**
     * Length of the current countdown in milliseconds, fixed when the countdown starts.
     */
    private long                    mCountDownTimeInterval;
    /**
     * Remaining milliseconds: set to the full interval at start, then replaced by each tick's
     * value. It is not reset to zero on finish.
     */
    private long                    mTimeIntervalUntilFinish;
    private CountDownTimer          mCountDownTimer;


    public interface OnTimeOverListener {
        void onTimeOver();
    }

    public void setOnTimeOverListener(OnTimeOverListener onTimeOverListener) {
        this.onTimeOverListener = onTimeOverListener;
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDownDiff(long times) {
        // Seconds to milliseconds, e.g. 90 becomes 90000.
        mCountDownTimeInterval = times * 1000;

        mTimeIntervalUntilFinish = mCountDownTimeInterval;
        // Draws the starting value at once only when no timer exists, which is the first start or
        // any start after stopTimer.
        if(mCountDownTimer == null){
            updateTimerTextView();
        }
        startTimer();
    }
    
    

    public void setElement(MatchList element){
        this.element = element;
    }
 
    private void updateTimerTextView() {
        // Example: 3725000 ms gives hour 1, min 62 - 60 = 2, sec 3725 - 3600 - 120 = 5, shown as
        // "01:02:05". Hours are not capped, so 100 or more hours shows three digits.
        long hour = (mTimeIntervalUntilFinish / 3600000);
        long min = (mTimeIntervalUntilFinish / 60000) - (60 * hour);
        long sec = (mTimeIntervalUntilFinish / 1000) - (60 * 60 * hour) - (60 * min);
        String strTime = (hour < 10 ? "0" + hour : hour)  + ":" 
                              + (min < 10 ? "0" + min : min)  + ":" 
                              + (sec < 10 ? "0" + sec : sec) +"";
        setText(strTime);
        // Stores milliseconds, not seconds, in the match.
        if(element != null){
            element.setTime_diff(mTimeIntervalUntilFinish);
        }

    }
    private void startTimer() {
        // Cancelling first ensures only one timer writes to this view, even when a recycled row is
        // started again.
        stopTimer();
        // A zero or negative interval shows zeros without starting a timer and without calling the
        // listener.
        if (mCountDownTimeInterval > 0) {
            // Ticks every 500 ms, so the text is set about twice per displayed second.
            mCountDownTimer = new CountDownTimer(mCountDownTimeInterval, 500) {
                @Override
                public void onTick(long millisUntilFinished){
                    mTimeIntervalUntilFinish = millisUntilFinished;
                    updateTimerTextView();
                }
    
                @Override
                public void onFinish() {
                    setText("00:00:00");
                    if(onTimeOverListener!= null){
                        onTimeOverListener.onTimeOver();
                    }
                }
    
            }.start();
        } else {
            setText("00:00:00");
        }
    }

    public long getTimeIntervalUntilFinish() {
        return mTimeIntervalUntilFinish;
    }

    /**
     * Clearing the field lets the next startCountDownDiff draw its starting value immediately.
     */
    public void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer from updating a view that is no longer on screen.
        stopTimer();
    }

}
