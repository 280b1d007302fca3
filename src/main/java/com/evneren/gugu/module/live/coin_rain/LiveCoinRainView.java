/*
 * A live-room widget that shows a heat counter beside an SVGA icon whose tier follows heat as a
 * share of a cap, and a tappable rain button once the cap is reached. setRoomData stores the live
 * id, dialog image and cap, then feeds the current heat to setHotValue, which picks the tier. When
 * heat reaches the cap, a one-shot burst plays and its finish starts the looping button; tapping
 * the button asks the live repository to start a coin rain. On success the view resets the
 * counter, reports the returned id through CoinRainCallback and drops back to the lowest tier.
 * Decoded drawables are cached so later tier changes reuse them instead of parsing assets again.
 */
package com.evneren.gugu.module.live.coin_rain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.live.LiveRoomDetailEnvelop;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class LiveCoinRainView extends FrameLayout {

    private TextView tvNum;
    private SVGAImageView svgaIcon;
    private SVGAImageView svgaImageView;
    private String liveId;
    private String imgUrl;
    private int max;
    /**
     * Decoded icon drawables keyed by tier (20, 50, 80, 95, or 100 for the burst); an entry is
     * added only after a successful decode.
     */
    private SparseArray<SVGADrawable> iconList = new SparseArray<>();
    /**
     * Cached looping button drawable, set on its first successful decode.
     */
    private SVGADrawable rainDrawable;
    private CoinRainCallback callback;

    public LiveCoinRainView(@NonNull Context context) {
        this(context, null);
    }

    public LiveCoinRainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCoinRainView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_coin_rain, this);

        svgaIcon = findViewById(R.id.iv_icon);
        // Keeping the last frame after a stop avoids a blank icon between animations.
        svgaIcon.setClearsAfterStop(false);
        tvNum = findViewById(R.id.tv_num);
        tvNum.setText("0");

        svgaImageView = findViewById(R.id.svga_rain);
        svgaImageView.setClearsAfterStop(false);
        svgaImageView.setLoops(1);

        // Rain-button taps are throttled to one per second, and each one requests a coin rain
        // start for the current liveId. Request errors are logged, reported and shown as a toast,
        // then replaced by an empty stream. Without that, one failure would end the click stream
        // and later taps would be ignored.
        RxView.clicks(svgaImageView)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(this))
                .flatMap(o -> RepositoryProvider.providerLiveRepo().startCoinRain(liveId)
                        .doOnError(e -> {
                            LogUtils.e(e);
                            CrashReport.postCatchedException(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        })
                        .onErrorResumeNext(Observable.empty()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(start -> {
                    AnalyticsUtil.trackEvent("w339");
                    //点击成功，下雨
                    svgaImageView.stopAnimation(true);
                    svgaImageView.setVisibility(GONE);
                    if (tvNum != null) {
                        tvNum.setVisibility(VISIBLE);
                        tvNum.setText(String.valueOf(0));
                    }
                    //回调成功点下雨
                    if (callback != null && start != null) {
                        callback.onRain(start.id);
                    }
                    // Hides the rain button and returns the icon to the lowest tier.
                    playSvga(20);
                }, e -> {
                    LogUtils.e(e);
                    CrashReport.postCatchedException(e);
                });

        // The icon opens a dialog only when setRoomData supplied a non-empty image value.
        RxView.clicks(svgaIcon)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(this))
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("w339");
                    //如果imgUrl不为空，显示dialog
                    if (!TextUtils.isEmpty(imgUrl)) {
                        new LiveCoinRainDialog.Builder(getContext()).setDesc(imgUrl).build();
                    }
                });

        // Until room data arrives, the view shows the lowest tier.
        playSvga(20);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both players when the view leaves the window so no animation keeps running on a
        // detached view.
        if (svgaImageView != null) {
            svgaImageView.stopAnimation(true);
        }
        if (svgaIcon != null) {
            svgaIcon.stopAnimation(true);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 设置icon
     * @param hotValue 热度
     */
    public void setHotValue(long hotValue) {
        // Guards against division by zero when no cap is set; the cap then stays 1, so any heat of
        // 1 or more counts as full.
        if (max == 0) {
            max = 1;
        }
        // The multiplication is done in long before the cast. For example, heat 450 with cap 1000
        // gives 45, which selects tier 50.
        int value = (int) (hotValue * 100 / max);
        if (tvNum != null) {
            tvNum.setVisibility(VISIBLE);
            tvNum.setText(String.valueOf(hotValue));
        }
        if (svgaIcon != null) {
            // Bands: up to 20 plays tier 20, 21–50 plays 50, 51–80 plays 80, 81–99 plays 95, and
            // 100 or more plays the burst.
            if (value <= 20) {
                playSvga(20);
            } else if (value <= 50) {
                playSvga(50);
            } else if (value <= 80) {
                playSvga(80);
            } else if (value <= 99) {
                playSvga(95);
            } else {
                playSvag100();
            }
        }
    }

    /**
     * redPacket must not be null; liveId is kept for the rain-start request made on a tap.
     */
    public void setRoomData(LiveRoomDetailEnvelop.RedPacket redPacket, String liveId) {
        this.liveId = liveId;
        imgUrl = redPacket.img;
        max = redPacket.hotMax;
        setHotValue(redPacket.currentHot);
    }

    /**
     * Shows the tier icon looping endlessly and hides the rain button. On a cache miss the asset
     * is decoded asynchronously and cached once it is ready. A failed decode leaves the previous
     * drawable in place.
     */
    private void playSvga(int i) {

        svgaImageView.setVisibility(GONE);
        svgaIcon.setVisibility(VISIBLE);
        svgaIcon.setLoops(0);
        SVGADrawable sd = iconList.get(i);
        if (sd != null) {
            svgaIcon.setImageDrawable(sd);
            svgaIcon.startAnimation();
        } else {
            SVGAParser parser = new SVGAParser(getContext());
            // The asset name is built from the tier, for example tier 50 loads
            // live_coin_rain_icon_50.svga.
            parser.decodeFromAssets("anim/live_coin_rain_icon_" + i + ".svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    svgaIcon.setImageDrawable(drawable);
                    svgaIcon.startAnimation();
                    iconList.put(i, drawable);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Plays the burst once in the button view. The counter and icon are hidden only once the burst
     * drawable is available, whether it comes from the cache or from a finished decode.
     */
    private void playSvag100() {
        svgaImageView.setVisibility(VISIBLE);
        svgaImageView.setLoops(1);

        SVGADrawable sd = iconList.get(100);

        if (sd != null) {
            if (tvNum != null) {
                tvNum.setVisibility(GONE);
            }
            if (svgaIcon != null) {
                svgaIcon.setVisibility(GONE);
                svgaIcon.stopAnimation(true);
            }
            svgaImageView.setImageDrawable(sd);
            svgaImageView.startAnimation();
        } else {
            SVGAParser parser = new SVGAParser(getContext());
            parser.decodeFromAssets("anim/live_coin_rain_icon_100.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                    if (tvNum != null) {
                        tvNum.setVisibility(GONE);
                    }
                    if (svgaIcon != null) {
                        svgaIcon.setVisibility(GONE);
                        svgaIcon.stopAnimation(true);
                    }
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    svgaImageView.setImageDrawable(drawable);
                    svgaImageView.startAnimation();
                    iconList.put(100, drawable);
                }

                @Override
                public void onError() {
                }
            });
        }

        // Replaces any earlier listener on the shared player so that only the burst's finish
        // switches to the looping button.
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                playSvgaBtn();
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int i, double v) {
            }
        });

    }

    /**
     * Loads the rain button from cache or assets and loops it until a successful tap hides it.
     */
    private void playSvgaBtn() {

        svgaImageView.setLoops(0);
        SVGADrawable drawable = rainDrawable;
        if (drawable != null) {
            svgaImageView.setImageDrawable(drawable);
            svgaImageView.startAnimation();
        } else {
            SVGAParser parser = new SVGAParser(getContext());
            parser.decodeFromAssets("anim/live_coin_rain_btn.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable sd = new SVGADrawable(svgaVideoEntity);
                    svgaImageView.setImageDrawable(sd);
                    svgaImageView.startAnimation();
                    rainDrawable = sd;
                }

                @Override
                public void onError() {
                }
            });
        }

        // Installs a do-nothing listener so the burst's finish handler no longer fires playSvgaBtn
        // again.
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
            public void onStep(int i, double v) {
            }
        });
    }

    public void setCallback(CoinRainCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the id from a successful rain-start response.
     */
    public interface CoinRainCallback {
        void onRain(String id);
    }
}
