/*
 * Runs a coin-rain overlay for a live room. playRain plays a one-shot intro animation whose finish
 * calls playSvga, which loops a second animation and enables taps. A tap from a follower of the
 * host, or from the host, claims the reward through the live repository using the liveId and
 * sceneId stored by playRain; anyone else sees a follow panel slide up. A claim result either
 * animates the won amount into view or shows a ChuChuDialog and hides the overlay. setUserInfo
 * must supply a user before taps can do anything, and a one-minute timer hides the overlay if
 * nothing ends it first.
 */
package com.evneren.gugu.module.live.coin_rain;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.LiveCoinRainInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie_egg.dialog.ChuChuDialog;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class LiveCoinRainReward extends FrameLayout {
    /**
     * Set by playRain and sent with every claim request; both stay null until playRain has run.
     */
    private String liveId;
    private String sceneId;

    /**
     * Lets the host react when the user taps the follow button. This view does not change
     * followInt itself, so setFollow must be called before the next tap can claim.
     */
    public interface FollowCallback {
        void onFollow();
    }

    private FollowCallback mCallback;
    /**
     * The one-minute auto-hide countdown started by playRain. It is disposed when a new rain
     * starts, when a claim returns and on detach, so a stale countdown cannot hide a later rain.
     */
    private Disposable mTimer;
    /**
     * Gates taps on the animation. It is true only after the intro finishes or the follow panel is
     * closed. It is false during the intro, while a claim is pending and after a claim response.
     */
    private boolean canClick = false;

    public void setCallback(FollowCallback mCallback) {
        this.mCallback = mCallback;
    }

    private View followLayout;
    private ObjectAnimator followAnimator;
    private final ObjectAnimator closeFollowAni;
    private UserAvatar userAvatar;

    private TextView tvName;

    public LiveCoinRainReward(@NonNull Context context) {
        this(context, null);
    }

    public LiveCoinRainReward(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private SVGAImageView svgaImageView;
    private TextView tvNum;
    private final TextView tvDesc;
    private final ImageView ivReward;
    private final TextView btn;
    private final AnimatorSet animatorSet;
    private SVGADrawable rainDrawable;
    private SVGADrawable playDrawable;

    /**
     * The amount, message, button and reward image start hidden and are revealed only by
     * animatorSet. Because clearsAfterStop is off, the SVGA view keeps its last frame after
     * stopping.
     */
    public LiveCoinRainReward(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_coin_rain_reward, this);
        svgaImageView = (SVGAImageView) findViewById(R.id.svga_view);
        svgaImageView.setClearsAfterStop(false);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvNum.setVisibility(GONE);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvDesc.setText("恭喜你抢到金币");
        tvDesc.setVisibility(GONE);
        btn = (TextView) findViewById(R.id.btn);
        btn.setText("么么哒");
        btn.setVisibility(GONE);
        ivReward = (ImageView) findViewById(R.id.iv_reward);
        ivReward.setVisibility(GONE);
        GlideApp.with(this).load(R.drawable.jby_fd_02).into(ivReward);

        // Each single-value ObjectAnimator moves its view from its current translation to -60dp.
        // playRain must therefore reset translationY to 0 for the rise to show again on the next
        // rain.
        final ObjectAnimator btnAnimator = ObjectAnimator.ofFloat(btn, View.TRANSLATION_Y, DisplayUtils.dp2px(-60));
        final ObjectAnimator descAnimator = ObjectAnimator.ofFloat(tvDesc, View.TRANSLATION_Y, DisplayUtils.dp2px(-60));
        final ObjectAnimator numAnimator = ObjectAnimator.ofFloat(tvNum, View.TRANSLATION_Y, DisplayUtils.dp2px(-60));
        final ObjectAnimator ivRewardAnimator = ObjectAnimator.ofFloat(ivReward, View.TRANSLATION_Y, DisplayUtils.dp2px(-60));

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(btnAnimator, descAnimator, numAnimator, ivRewardAnimator);
        // The reward image appears as the rise starts. The message, amount and button appear only
        // when it ends or is cancelled, so cancelling still leaves them visible.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ivReward.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvDesc.setVisibility(VISIBLE);
                tvNum.setVisibility(VISIBLE);
                btn.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                tvDesc.setVisibility(VISIBLE);
                tvNum.setVisibility(VISIBLE);
                btn.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        RxView.clicks(btn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Dismissing cancels the rise, stops and clears the looping animation, and
                    // hides the whole overlay until the next playRain.
                    animatorSet.cancel();
                    if (svgaImageView != null) {
                        svgaImageView.stopAnimation(true);
                    }
                    setVisibility(GONE);
                });
        followLayout = findViewById(R.id.follow_layout);
        // Opening and closing target absolute translations, so opening ends at -233dp and closing
        // ends at +233dp rather than at zero.
        followAnimator = ObjectAnimator.ofFloat(followLayout, View.TRANSLATION_Y, DisplayUtils.dp2px(-233));
        followAnimator.setDuration(500);
        closeFollowAni = ObjectAnimator.ofFloat(followLayout, View.TRANSLATION_Y, DisplayUtils.dp2px(233));
        closeFollowAni.setDuration(500);
        userAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        RxView.clicks(findViewById(R.id.btn_close))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Closing the panel without following only tracks the event and re-enables
                    // taps.
                    AnalyticsUtil.trackEvent("ryy505");
                    canClick = true;
                    closeFollowAni.start();
                });
        RxView.clicks(findViewById(R.id.btn_follow))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("ryy504");
                    canClick = true;
                    closeFollowAni.start();
                    // The follow is only reported through the callback. mLiveUser.followInt stays
                    // 0 until setFollow(true) is called, so until then further taps reopen the
                    // panel instead of claiming.
                    if (mCallback != null) {
                        mCallback.onFollow();
                    }
                });
        // Only followers (or the host) may grab the reward; others are asked to follow first
        RxView.clicks(svgaImageView)
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .throttleFirst(1, TimeUnit.SECONDS)
                .filter(o -> canClick)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(o -> {
                    // Only taps that survive the one-second throttle while canClick is true get
                    // here, so taps during the intro or during a pending claim are dropped. After
                    // this step a second filter passes only followers or the host, and canClick is
                    // cleared before the request so repeated taps cannot send a second claim while
                    // one is pending.
                    AnalyticsUtil.trackEvent("ryy503");
                    // Opens the follow panel only for a known user with followInt 0 who is not the
                    // signed-in user. A null mLiveUser neither opens the panel nor passes the next
                    // filter.
                    if (mLiveUser != null && mLiveUser.followInt == 0 && !TextUtils.equals(mLiveUser.userId, SettingsManagement.getUserId())) {
                        followAnimator.start();
                    }
                })
                .filter(o -> mLiveUser != null && (mLiveUser.followInt == 1 || TextUtils.equals(mLiveUser.userId, SettingsManagement.getUserId())))
                .doOnNext(o -> canClick = false)
                .flatMap(o -> RepositoryProvider.providerLiveRepo().gainRedPacket(liveId, sceneId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(e -> {
                            // A failed request is logged and taps are re-enabled. The error is
                            // then replaced by an empty stream, so onError never reaches the outer
                            // click subscription and taps keep working.
                            LogUtils.e(e);
                            canClick = true;
                        })
                        .onErrorResumeNext(Observable.<LiveCoinRainInfo>empty())
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // Once a claim returns, the auto-hide countdown is stopped so the result is
                    // not hidden from under the user.
                    if (mTimer != null && !mTimer.isDisposed()) {
                        mTimer.dispose();
                    }
                    // Allows one claim per rain. Only the next playRain (through playSvga),
                    // closing the follow panel or a failed request sets this true again.
                    canClick = false;
                    if (info.gain != null) {
                        // resType 1 selects the first message and every other value selects the
                        // second. The amount shows as X followed by resValue, so a resValue of 50
                        // gives X50.
                        String desc = info.gain.resType == 1 ? "恭喜你抢到钻石" : "恭喜你抢到金币";
                        tvDesc.setText(desc);
                        String num = "X" + info.gain.resValue;
                        tvNum.setText(num);
                        animatorSet.start();
                    } else {
                        // Without a gain, the server's desc is shown in a single-button dialog
                        // whose right tap is only tracked, and the overlay is hidden at once.
                        new ChuChuDialog.Builder(getContext())
                                .setDesc(info.desc)
                                .setSingle(true)
                                .setRightBtn("好的")
                                .setChuchuType(2)
                                .setCallback(new ChuChuDialog.IChuChuDialogCallback() {
                                    @Override
                                    public void onClickLeft() {

                                    }

                                    @Override
                                    public void onClickRight() {
                                        AnalyticsUtil.trackEvent("ryy506");
                                    }
                                })
                                .build();
                        setVisibility(GONE);
                        animatorSet.cancel();
                    }
                    // Both branches end the looping animation, so nothing can be tapped again
                    // until the next playRain.
                    svgaImageView.setVisibility(INVISIBLE);
                    svgaImageView.stopAnimation(true);
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops every animation and the countdown, so none of them touch the view after
        // it leaves the window.
        if (svgaImageView != null) {
            svgaImageView.stopAnimation(true);
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (followAnimator != null) {
            followAnimator.cancel();
        }
        if (closeFollowAni != null) {
            closeFollowAni.cancel();
        }
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
        }
        super.onDetachedFromWindow();
    }

    public void playRain(String liveId, String sceneId) {
        this.liveId = liveId;
        this.sceneId = sceneId;
        // Taps stay blocked until the intro finishes and playSvga sets canClick.
        canClick = false;
        // A running countdown is disposed first so that only one timer is alive, which gives a
        // restarted rain a full minute.
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
        }
        // Hide the rain automatically after one minute
        mTimer = Observable.timer(1, TimeUnit.MINUTES)
                .compose(RxUtil.<Long>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        setVisibility(GONE);
                        if (svgaImageView != null) {
                            svgaImageView.stopAnimation(true);
                        }
                        if (mTimer != null && !mTimer.isDisposed()) {
                            mTimer.dispose();
                        }
                    }
                });
        setVisibility(VISIBLE);
        // Hides the result views and puts them back at translation 0, undoing the -60dp rise left
        // by a previous claim.
        if (tvDesc != null) {
            tvDesc.setVisibility(GONE);
            tvDesc.setTranslationY(0);
        }
        if (tvNum != null) {
            tvNum.setVisibility(GONE);
            tvNum.setTranslationY(0);
        }
        if (btn != null) {
            btn.setVisibility(GONE);
            btn.setTranslationY(0);
        }
        if (ivReward != null) {
            ivReward.setVisibility(GONE);
            ivReward.setTranslationY(0);
        }
        if (svgaImageView != null) {
            svgaImageView.setVisibility(VISIBLE);
            // One loop plays the intro once, and its onFinished chains to playSvga, which swaps in
            // the looping animation.
            svgaImageView.setLoops(1);
            svgaImageView.setCallback(new SVGACallback() {
                @Override
                public void onPause() {
                }

                @Override
                public void onFinished() {
                    playSvga();
                }

                @Override
                public void onRepeat() {
                }

                @Override
                public void onStep(int frame, double percentage) {

                }
            });
            // The parsed intro is cached in rainDrawable so later rains skip decoding the asset.
            // If decoding fails, nothing plays, onFinished never fires and taps stay blocked.
            if (rainDrawable != null) {
                svgaImageView.setImageDrawable(rainDrawable);
                svgaImageView.startAnimation();
            } else {
                SVGAParser svgaParser = new SVGAParser(getContext());
                svgaParser.decodeFromAssets("anim/live_coin_rain.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaImageView.setImageDrawable(drawable);
                        svgaImageView.startAnimation();
                        rainDrawable = drawable;
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    private void playSvga() {
        // Taps are enabled as soon as the looping phase starts, even before its asset has finished
        // decoding.
        canClick = true;
        if (svgaImageView != null) {
            // Zero loops makes the animation repeat until it is stopped. The empty callback
            // replaces the intro's callback, so finishing no longer calls playSvga again.
            svgaImageView.setLoops(0);
            svgaImageView.setCallback(new SVGACallback() {
                @Override
                public void onPause() {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onRepeat() {
                }

                @Override
                public void onStep(int frame, double percentage) {

                }
            });
            // Cached like rainDrawable, so only the first call decodes the asset.
            if (playDrawable != null) {
                svgaImageView.setImageDrawable(playDrawable);
                svgaImageView.startAnimation();
            } else {
                SVGAParser svgaParser = new SVGAParser(getContext());
                svgaParser.decodeFromAssets("anim/live_coin_rain_reward.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaImageView.setImageDrawable(drawable);
                        svgaImageView.startAnimation();
                        playDrawable = drawable;
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    /**
     * The host whose follow state and identity gate claims; it is also the object that setFollow
     * changes.
     */
    private User mLiveUser;

    public void setUserInfo(User target) {
        // A null target is stored, which blocks every claim, but the avatar and name of the
        // previous user stay on screen.
        this.mLiveUser = target;
        if (target != null) {
            if (userAvatar != null) {
                // The avatar URL goes through QiniuUtil with the size arguments 60 and 60, and the
                // VIP flag is true only when isVip is 1.
                userAvatar.setUserAvatar(target.isVip == 1, QiniuUtil.fixQiniuServerUrl(target.avatar, 60, 60));
                userAvatar.setIdentity(target.identityLevel);
            }
            if (tvName != null) {
                tvName.setText(target.nickname);
            }
        }
    }

    public void setFollow(boolean follow) {
        if (mLiveUser != null) {
            // Updates the cached user so the next tap passes the follow filter. It does nothing
            // when no user has been set.
            mLiveUser.followInt = follow ? 1 : 0;
        }
    }
}
