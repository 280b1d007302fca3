/*
 * Shows a full-screen combo-gift picker. Each counted tap on the combo button raises a gift count
 * that starts at 1. A 3-second countdown drawn on a ProgressView runs once and is not reset by
 * taps. When it reaches zero the dialog dismisses itself, and the dismiss listener set in onStart
 * hands the gift from the arguments and the final count to the Callback. The gift's SVGA preview
 * is parsed from its URL, held on one frame and replayed on each tap, while a looping bounce gives
 * way to a short press-and-ripple animation whose end restarts the bounce.
 */
package com.evneren.gugu.module.live.audience.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.dialog.DialogHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.talk.gift.GiftItem;
import com.evneren.gugu.module.live.audience.view.ProgressView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class SendComboGiftDialog extends DialogFragment {

    private static final String ARG_GIFT_DATA = "arg_gift_data";

    private TextView giftCount;
    private View comboRipple, comboButton;
    private ProgressView progressView;
    private SVGAImageView previewSvga;

    private AnimatorSet mWaitBounceAnim, mClickAnim, mGiftIncreaseAnim;

    /**
     * Null until setCallback is called and again after onDestroyView; the dismiss listener checks
     * it, so a dismissal with no callback sends nothing.
     */
    private Callback mCallback;

    /**
     * Starts at 1, so a dialog dismissed before any tap still reports one gift; only the click
     * subscription raises it.
     */
    private int count = 1;

    /**
     * Holds the countdown and click subscriptions; clear() in onDestroyView disposes them but
     * leaves the container usable if the view is created again.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * The gift travels in the arguments Bundle rather than a field, so getGiftData still finds it
     * after the system recreates the fragment.
     */
    public static SendComboGiftDialog newInstance(GiftItem giftItem) {
        SendComboGiftDialog dialog = new SendComboGiftDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GIFT_DATA, giftItem);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Null when no arguments were set, and that null is passed straight on to onSendGift.
     */
    @Nullable
    private GiftItem getGiftData() {
        return getArguments() != null ? (GiftItem) getArguments().getParcelable(ARG_GIFT_DATA) : null;
    }

    /**
     * Returns this so it can be chained after newInstance; the callback is not stored in the
     * arguments, so a recreated fragment has none until it is set again.
     */
    public SendComboGiftDialog setCallback(Callback mCallback) {
        this.mCallback = mCallback;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (null != dialog) {
            // Fires on every dismissal: the close button, the countdown reaching zero, or back.
            // The gift is sent here and nowhere else; the fragment's own onDismiss then removes it.
            dialog.setOnDismissListener(di -> {
                if (mCallback != null) {
                    mCallback.onSendGift(getGiftData(), count);
                }
                onDismiss(di);
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogHelper.setFullScreen2(super.onCreateDialog(savedInstanceState));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_send_combo_gift, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        comboButton = view.findViewById(R.id.combo_btn);
        comboRipple = view.findViewById(R.id.combo_ripple);

        // Posted so the bounce starts on a later pass of the main looper, after this setup has
        // finished and the button is attached.
        comboButton.post(this::startWaitingAnim);

        progressView = view.findViewById(R.id.count_down_progress);
        // 3000 matches the countdown below, which ticks once per millisecond.
        progressView.setMaxProgress(3 * 1000);

        giftCount = view.findViewById(R.id.gift_count);

        previewSvga = view.findViewById(R.id.preview_image);

        view.findViewById(R.id.close_btn).setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("ryy344");
            dismiss();
        });

        GiftItem giftData = getGiftData();
        if (giftData != null) {
            try {
                // The svgaUrl goes through QiniuUtil.fixQiniuServerUrl before parsing; a malformed
                // result only prints a stack trace and leaves the preview empty.
                String url = QiniuUtil.fixQiniuServerUrl(giftData.svgaUrl);
                SVGAParser svgaParser = new SVGAParser(view.getContext());
                svgaParser.parse(new URL(url), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NonNull SVGAVideoEntity videoEntity) {
                        SVGADrawable drawable = new SVGADrawable(videoEntity);
                        previewSvga.setImageDrawable(drawable);
                        // Holds a single still frame without playing; startClickAnim plays the
                        // animation on each tap.
                        previewSvga.stepToFrame(1, false);
                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // Draws the initial x1 without the pop animation.
        updateGiftCount(this.count, false);

        // Count down 3 seconds in 1ms steps, then dismiss (which sends the gift)
        Disposable countDownDis = Observable.interval(1, TimeUnit.MILLISECONDS)
                .map(aLong -> aLong + 1)
                .takeUntil(aLong -> aLong == 3 * 1000 + 1)
                .map(aLong -> 3 * 1000 - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // interval emits 0, 1, 2 and so on; after adding 1 and subtracting from 3000,
                    // the first tick shows 2999 and the 3000th shows 0, so the bar drains from
                    // full over about 3 seconds.
                    progressView.setProgress(aLong);
                    // Reaching zero dismisses the dialog, and the dismiss listener then sends the
                    // gift. The room may be in the background by then, its state already saved.
                    if (aLong == 0L) {
                        dismissAllowingStateLoss();
                    }
                });
        disposable.add(countDownDis);

        // throttleFirst lets the first tap through and drops the rest for 200 ms, so even very
        // fast tapping raises count at most about five times a second.
        Disposable clickDis = RxView.clicks(comboButton)
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(o -> AnalyticsUtil.trackEvent("ryy343"))
                .subscribe(o -> {
                    count++;
                    updateGiftCount(this.count, true);
                    startClickAnim();
                });
        disposable.add(clickDis);

    }

    /**
     * The parameter shadows the field, and callers pass the field. The pop animator is built once
     * and reused, and cancelling it first makes a rapid tap restart it from 0.8 scale.
     */
    private void updateGiftCount(int count, boolean isShowAnim) {
        giftCount.setText("x" + count);

        if (isShowAnim) {
            if (mGiftIncreaseAnim != null) {
                mGiftIncreaseAnim.cancel();
            }
            if (mGiftIncreaseAnim == null) {
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(giftCount, "scaleX", 0.8f, 1.0f);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(giftCount, "scaleY", 0.8f, 1.0f);

                mGiftIncreaseAnim = new AnimatorSet();
                mGiftIncreaseAnim.playTogether(anim1, anim2);
                mGiftIncreaseAnim.setDuration(100);
            }
            mGiftIncreaseAnim.start();
        }
    }

    @Override
    public void onDestroyView() {
        // cancel() on the click set fires its onAnimationEnd, which calls startWaitingAnim, so it
        // has to be cancelled before the bounce or the bounce would be left running.
        if (mClickAnim != null) {
            mClickAnim.cancel();
        }
        if (mWaitBounceAnim != null) {
            mWaitBounceAnim.cancel();
        }
        // Cleared before super.onDestroyView, so any dismissal raised after this point finds no
        // callback and sends nothing.
        mCallback = null;
        disposable.clear();
        super.onDestroyView();
    }

    /**
     * Scales the button from 1.0 to 0.9 and back, 250 ms each way, forever. The set is built once
     * and restarted on each call, and hiding the ripple ends the one shown by the last tap.
     */
    private void startWaitingAnim() {
        comboRipple.setVisibility(View.INVISIBLE);

        if (mWaitBounceAnim != null) {
            mWaitBounceAnim.cancel();
        }
        if (mWaitBounceAnim == null) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(comboButton, "scaleX", 1.0f, 0.9f);
            anim1.setRepeatCount(ValueAnimator.INFINITE);
            anim1.setRepeatMode(ValueAnimator.REVERSE);
            anim1.setDuration(250);

            ObjectAnimator anim2 = ObjectAnimator.ofFloat(comboButton, "scaleY", 1.0f, 0.9f);
            anim2.setRepeatCount(ValueAnimator.INFINITE);
            anim2.setRepeatMode(ValueAnimator.REVERSE);
            anim2.setDuration(250);

            mWaitBounceAnim = new AnimatorSet();
            mWaitBounceAnim.playTogether(anim1, anim2);
            mWaitBounceAnim.setInterpolator(new AccelerateInterpolator());
        }
        mWaitBounceAnim.start();
    }

    private void startClickAnim() {
        comboRipple.setVisibility(View.VISIBLE);

        if (mWaitBounceAnim != null) {
            mWaitBounceAnim.cancel();
        }

        // Cancelling a running click set also fires its end listener, so startWaitingAnim runs
        // here before the set is started again below.
        if (mClickAnim != null) {
            mClickAnim.cancel();
        }

        if (previewSvga.isAnimating()) {
            previewSvga.stopAnimation();
        }
        previewSvga.startAnimation();

        // One tap traced: the button shrinks to 0.8 and returns over 240 ms (120 ms each way).
        // Meanwhile the ripple grows from 0.9 to 1.75 over 300 ms and fades out between 100 and
        // 300 ms. The set ends at 300 ms, and its listener restarts the bounce.
        if (mClickAnim == null) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(comboButton, "scaleX", 1.0f, 0.8f);
            anim1.setRepeatCount(1);
            anim1.setRepeatMode(ValueAnimator.REVERSE);
            anim1.setDuration(120);

            ObjectAnimator anim2 = ObjectAnimator.ofFloat(comboButton, "scaleY", 1.0f, 0.8f);
            anim2.setRepeatCount(1);
            anim2.setRepeatMode(ValueAnimator.REVERSE);
            anim2.setDuration(120);

            AnimatorSet clickSet = new AnimatorSet();
            clickSet.playTogether(anim1, anim2);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(comboRipple, "scaleX", 0.9f, 1.75f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(comboRipple, "scaleY", 0.9f, 1.75f);
            AnimatorSet scaleSet = new AnimatorSet();
            scaleSet.playTogether(scaleX, scaleY);
            scaleSet.setDuration(300);

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(comboRipple, "alpha", 1.0f, 0.0f);
            alphaAnim.setDuration(200);
            alphaAnim.setStartDelay(100);

            AnimatorSet rippleSet = new AnimatorSet();
            rippleSet.playTogether(scaleSet, alphaAnim);

            mClickAnim = new AnimatorSet();
            mClickAnim.playTogether(clickSet, rippleSet);
            mClickAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    startWaitingAnim();
                }
            });
        }
        mClickAnim.start();
    }


    /**
     * Receives the gift from the arguments, which may be null, and a count of at least 1 each time
     * the dialog's window is dismissed.
     */
    public interface Callback {
        void onSendGift(GiftItem giftData, int count);
    }
}
