/*
 * Shows a material purchase block: a countdown timer plus a buy button that pulses while on
 * screen. bindData restarts the timer from the remaining seconds, with a threshold that keeps the
 * digits hidden until the time left drops to it. onAttachedToWindow starts the button animation
 * and onDetachedFromWindow cancels it. Click and timer-over listeners pass straight through to the
 * child views.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.shop.BuyAllInfo;

public class BuyAllMaterialBlockView extends FrameLayout {
    private BuyAllTimerView mTimerView;
    private View buyButton;
    /**
     * Created lazily on first attach and kept for later attaches.
     */
    private AnimatorSet buyAnim;

    public BuyAllMaterialBlockView(@NonNull Context context) {
        this(context, null);
    }

    public BuyAllMaterialBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuyAllMaterialBlockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.v_buy_all_material_block_view, this);
        buyButton = findViewById(R.id.buy_btn);
        mTimerView = (BuyAllTimerView) findViewById(R.id.tv_material_timer);
    }

    public void bindData(BuyAllInfo info) {
        // Any running countdown is replaced. The timer starts only if remainingTime is positive.
        mTimerView.setCountDownTime(info.remainingTime, 345600);
    }

    public void setOnTimerOverListener(BuyAllTimerView.OnTimerOverListener listener) {
        mTimerView.setOnTimeOverListener(listener);
    }

    public void setOnBuyClickListener(OnClickListener listener) {
        buyButton.setOnClickListener(listener);
    }

    private void startBuyAnim() {
        // A set left over from an earlier attach is cancelled, then started again from the
        // beginning. Scale runs 0.9 to 1.06 with reverse repeat, 500 ms per leg, on X and Y
        // together.
        if (buyAnim != null) buyAnim.cancel();
        if (buyAnim == null) {
            buyAnim = new AnimatorSet();
            ObjectAnimator animScaleX = ObjectAnimator.ofFloat(buyButton, "scaleX", 0.9f, 1.06f);
            animScaleX.setRepeatCount(ObjectAnimator.INFINITE);
            animScaleX.setRepeatMode(ObjectAnimator.REVERSE);
            animScaleX.setDuration(500);
            ObjectAnimator animScaleY = ObjectAnimator.ofFloat(buyButton, "scaleY", 0.9f, 1.06f);
            animScaleY.setRepeatCount(ObjectAnimator.INFINITE);
            animScaleY.setRepeatMode(ObjectAnimator.REVERSE);
            animScaleY.setDuration(500);
            buyAnim.playTogether(animScaleX, animScaleY);
        }
        buyAnim.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startBuyAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite pulse once the view is off screen.
        if (buyAnim != null) buyAnim.cancel();
    }
}
