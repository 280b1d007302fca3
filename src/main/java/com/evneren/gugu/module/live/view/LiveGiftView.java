/*
 * Draws one gift-notice row: it inflates a layout with the sender's avatar, name, a fixed
 * two-colour caption, the gift image and a count view, and setUiData fills them from
 * NormalGiftData. After the first layout, the count pops in by shrinking from 1.6x to 1x following
 * a 150 ms delay. Each later updateGiftNumWithAnimation sets the new count and plays a short 1x to
 * 1.6x to 1x pulse. Both animator sets are built lazily on first use and then reused. A set that
 * is still running is cancelled before it restarts, and both are cancelled when the view is
 * detached.
 */
package com.evneren.gugu.module.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.live.view.vo.NormalGiftData;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.HtmlStringBuilder;

/**
 * description:  NormalGiftData Item View
 */
public class LiveGiftView extends FrameLayout {

    private UserAvatar userAvatar;
    private TextView nickName;
    private TextView subText;
    private SimpleDraweeView giftImageView;
    private GiftNumberView giftNumberView;

    /**
     * Built once per row in the constructor; setUiData reuses it.
     */
    private CharSequence subTextString;

    private AnimatorSet initScaleDownAnim;
    private AnimatorSet reScaleAnim;

    public LiveGiftView(@NonNull Context context) {
        this(context, null);
    }

    public LiveGiftView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveGiftView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        HtmlStringBuilder builder = new HtmlStringBuilder();
        builder.appendColorStr("#ffdf2c", "送给");
        builder.appendColorStr("#ffffff", "主播");
        subTextString = builder.build();

        inflate(context, R.layout.view_live_gift, this);
        userAvatar = findViewById(R.id.user_avatar);
        nickName = findViewById(R.id.nick_name);
        subText = findViewById(R.id.sub_text);
        giftImageView = findViewById(R.id.gift_image);
        giftNumberView = findViewById(R.id.gift_count);
        // A one-shot listener: it removes itself after the first layout, so later relayouts, such
        // as sibling rows moving in the board, do not replay the intro.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                initShowNumAnimation();
                removeOnLayoutChangeListener(this);
            }
        });
    }

    private void initShowNumAnimation() {
        if (initScaleDownAnim == null) {
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(giftNumberView, "scaleX", 1.6f, 1f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(giftNumberView, "scaleY", 1.6f, 1f);
            initScaleDownAnim = new AnimatorSet();
            initScaleDownAnim.playTogether(scaleDownX, scaleDownY);
            // The shrink takes 300 ms, after the 150 ms delay set on each start.
            initScaleDownAnim.setDuration(300);
            initScaleDownAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Forces the starting 1.6x scale and makes the count visible when the set
                    // starts.
                    giftNumberView.setScaleX(1.6f);
                    giftNumberView.setScaleY(1.6f);
                    giftNumberView.setVisibility(VISIBLE);
                }
            });
        }
        // Cancelling first makes a repeated call start over from 1.6x.
        if (initScaleDownAnim.isRunning()) {
            initScaleDownAnim.cancel();
        }
        initScaleDownAnim.setStartDelay(150);
        initScaleDownAnim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (initScaleDownAnim != null && initScaleDownAnim.isRunning()) {
            initScaleDownAnim.cancel();
        }
        if (reScaleAnim != null && reScaleAnim.isRunning()) {
            reScaleAnim.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setUiData(@NonNull NormalGiftData data) {
        userAvatar.setVip(data.isVip);
        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.senderAvatar, 40, 40));
        userAvatar.setIdentity(data.identityLevel);
        nickName.setText(data.senderName);
        subText.setText(subTextString);
        giftImageView.setImageURI(QiniuUtil.fixQiniuServerUrl(data.giftImage, 80, 80));
        // Sets the count without animation; the intro animation comes from the layout listener.
        giftNumberView.setNumber(data.giftNum);
    }

    public void updateGiftNumWithAnimation(int number) {
        // The new number is set before the pulse, so the updated value is the one that grows and
        // shrinks.
        giftNumberView.setNumber(number);
        if (reScaleAnim == null) {
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(giftNumberView, "scaleX", 1f, 1.6f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(giftNumberView, "scaleY", 1f, 1.6f);
            AnimatorSet scaleUp = new AnimatorSet();
            scaleUp.playTogether(scaleUpX, scaleUpY);
            // Together with the 120 ms shrink, the whole pulse lasts 240 ms.
            scaleUp.setDuration(120);
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(giftNumberView, "scaleX", 1.6f, 1f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(giftNumberView, "scaleY", 1.6f, 1f);
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.playTogether(scaleDownX, scaleDownY);
            scaleDown.setDuration(120);
            reScaleAnim = new AnimatorSet();
            reScaleAnim.playSequentially(scaleUp, scaleDown);
            // Resets the scale to 1x and shows the count at the start of each pulse, including one
            // that replaces a pulse cancelled mid-scale.
            reScaleAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    giftNumberView.setScaleX(1f);
                    giftNumberView.setScaleY(1f);
                    giftNumberView.setVisibility(VISIBLE);
                }
            });
        }
        // Rapid merges restart the pulse instead of stacking animations.
        if (reScaleAnim.isRunning()) {
            reScaleAnim.cancel();
        }
        reScaleAnim.start();
    }
}
