/*
 * Shows a countdown banner with a background image. setData loads the image from the info's icon
 * and turns its remaining seconds into an absolute deadline, then startTimer ticks once a second
 * on the main thread and writes the remaining hours, minutes and seconds into the time label. When
 * the deadline passes, or setData gets null or a non-positive remaining time, stopTimer disposes
 * the ticker and hides the view. The setVisibility override keeps the view hidden while less than
 * a second remains, so a caller cannot show it without a live deadline.
 */
package com.evneren.gugu.module.store.clothing.sp;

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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class BuyAllSpView extends FrameLayout {
    private SimpleDraweeView sdvBg;
    private TextView         tvTime;
    /**
     * Absolute deadline in epoch milliseconds, or 0 after stopTimer; the ticker and setVisibility
     * both compare it with the current clock.
     */
    private long             targetTime;
    private Disposable       timerDisposable;

    public BuyAllSpView(@NonNull Context context) {
        this(context, null);
    }

    public BuyAllSpView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuyAllSpView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        inflate(context, R.layout.v_buy_all_sp, this);
        sdvBg = (SimpleDraweeView) findViewById(R.id.sdv_bg);
        tvTime = (TextView) findViewById(R.id.tv_time);
    }

    public void setData(BuyAllInfo data) {
        if (data == null || data.remainingTime <= 0) {
            stopTimer();
            return;
        }
        sdvBg.setImageURI(QiniuUtil.fixQiniuServerUrl(data.icon));
        // remainingTime is scaled by 1000 and added to the wall clock, e.g. 90 gives a deadline
        // 90000 ms from now; a ticker that is already running just reads the new value on its next
        // tick.
        targetTime = System.currentTimeMillis() + data.remainingTime * 1000;
        startTimer();
    }

    public void startTimer() {
        // Only one ticker runs at a time, so a repeated call while it is live only re-applies
        // visibility.
        if (timerDisposable == null || timerDisposable.isDisposed()) {
            // The first tick comes after one second, so the label keeps its previous text until
            // then.
            timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        long diffTime = targetTime - System.currentTimeMillis();
                        if (diffTime > 0) {
                            tvTime.setText(GuGuContextUtil.getApplication().getString(R.string.format_limit_time,
                                    TimeUtil.getLimitHourInMilliseconds(diffTime),
                                    TimeUtil.getLimitMinInMilliseconds(diffTime),
                                    TimeUtil.getLimitSecondInMilliseconds(diffTime)));
                        } else {
                            // Disposes this subscription from inside its own callback and hides
                            // the view.
                            stopTimer();
                        }
                    });
        }
        setVisibility(VISIBLE);
    }

    public void stopTimer() {
        // Cleared first so the VISIBLE check in setVisibility fails until setData sets a new
        // deadline.
        targetTime = 0;
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        // A request to show becomes GONE when under 1000 ms remain, e.g. a deadline 600 ms away,
        // or targetTime 0 after stopTimer.
        if (visibility == VISIBLE && targetTime - System.currentTimeMillis() < 1000) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }
}
