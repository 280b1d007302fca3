/*
 * Full-screen MV view for a card. It plays the card's video in a looping texture player under a
 * cover image, and a tap anywhere on the background toggles play and pause. While playing, a
 * one-second ticker moves a progress bar. `onPause` stops the player, and `onResume` restarts it
 * only if the user had it playing. When the card has a video key, 16 of its characters become a
 * DRM key for the player options before the video path is set.
 */
package com.evneren.gugu.module.movie_egg.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.module.movie.read.cover.ProgressDrawable;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CardMVFragment extends CardDetailFragment {
    /**
     * Records the user's choice, so `onPause` can stop playback without forgetting to resume it
     * later.
     */
    private boolean isPlaying = false;
    private PLVideoTextureView vVideo;
    private SimpleDraweeView sdvCover;
    private View vLoading;
    private ImageView ivProgress, ivPlayStatus;
    private ProgressDrawable progressDrawable;
    /**
     * Progress ticker. It exists only while playing.
     */
    private Disposable disposable;

    @Override
    protected void addBackgroundFullScreenView(FrameLayout flContent, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_card_mv, flContent, true);
        vVideo = (PLVideoTextureView) v.findViewById(R.id.v_video);
        sdvCover = (SimpleDraweeView) v.findViewById(R.id.sdv_video_cover);
        vLoading = v.findViewById(R.id.ll_loading);
        ivPlayStatus = (ImageView) v.findViewById(R.id.iv_play_status);
        ivProgress = (ImageView) v.findViewById(R.id.iv_progress);

        // Taps are throttled to one per 500 ms, so a double tap does not pause and restart at
        // once.
        RxView.clicks(v)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(o -> togglePlay());

        progressDrawable = new ProgressDrawable();
        progressDrawable.setColor(ResourcesUtils.getColor(R.color.color_transparent_40), ResourcesUtils.getColor(R.color.color_fc6970));
        progressDrawable.setCorner(DisplayUtils.dp2px(2));
        progressDrawable.setStoreSize(0);
        ivProgress.setImageDrawable(progressDrawable);

        vVideo.setScreenOnWhilePlaying(true);
        vVideo.setBufferingIndicator(vLoading);
        vVideo.setCoverView(sdvCover);
        vVideo.setDisplayAspectRatio(1);

        vVideo.setOnPreparedListener(preparedTime -> LogUtils.d("prepare time:" + preparedTime + "; state:" + vVideo.getPlayerState()));
        vVideo.setOnCompletionListener(() -> {

        });
        vVideo.setOnInfoListener((what, extra) -> {
            LogUtils.d("what = " + what + "; extra = " + extra);
            switch (what) {
                // video rendering started
                case 3:
                    ivPlayStatus.setVisibility(View.GONE);
                    break;
                // video rotation changed
                case 10001:
                    // Turns the rotation the player reports into a display orientation. For
                    // example, an extra of 90 gives 270.
                    vVideo.setDisplayOrientation(360 - extra);
                    break;
            }
        });
        vVideo.setOnErrorListener(errorCode -> {
            LogUtils.e("errorCode:" + errorCode);
            // Returning false leaves the error to the player's default handling.
            return false;
        });
        vVideo.setLooping(true);
    }

    private void togglePlay() {
        if (vVideo != null) {
            if (vVideo.isPlaying()) {
                vVideo.pause();
                isPlaying = false;
                onStopPlay();
            } else {
                vVideo.start();
                isPlaying = true;
                onStartPlay();
            }
        }
    }

    private void onStartPlay() {
        ivPlayStatus.setVisibility(View.GONE);
        // Guard so repeated starts never run two tickers at once.
        if (disposable == null || disposable.isDisposed()) {
            disposable = Observable.interval(1, TimeUnit.SECONDS).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                        if (progressDrawable != null && vVideo != null) {
                            if (vVideo.getDuration() > 0) {
                                // Progress is the played fraction. For example, 15000 ms of 60000
                                // ms sets 0.25. When the duration is not yet known it stays at 0.
                                progressDrawable.setProgress((float) (vVideo.getCurrentPosition() / (double) vVideo.getDuration()));
                            } else {
                                progressDrawable.setProgress(0);
                            }
                        }
                    });
        }
    }

    private void onStopPlay() {
        ivPlayStatus.setVisibility(View.VISIBLE);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the user had been playing before the pause.
        if (vVideo != null && isPlaying) {
            vVideo.start();
            onStartPlay();
        }
    }

    @Override
    public void onPause() {
        // Pausing here leaves `isPlaying` untouched, so `onResume` can restart.
        super.onPause();
        if (vVideo != null) {
            vVideo.pause();
            onStopPlay();
        }
    }

    @Override
    protected void initData(Card card) {
        super.initData(card);
        // The cover and player are configured only once a card exists.
        if (card == null) return;
        sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(card.image, DisplayUtils.getWidthDp(), DisplayUtils.getHeightDp()));

        AVOptions options = new AVOptions();
        if (!TextUtils.isEmpty(card.videoKey)) {
            String key;
            try {
                // Takes characters 5 to 20 (16 characters). A key shorter than 21 characters
                // throws, which sets `key` to empty, and then no drm-key option is set.
                key = card.videoKey.substring(5, 21);
            } catch (Exception e) {
                e.printStackTrace();
                key = "";
            }
            if (!StringUtils.isStrEmpty(key)) {
                // The key is hex-encoded and decoded back, so the option holds the key string's
                // bytes. For example, "AB" becomes "4142", then {0x41, 0x42}.
                options.setByteArray("drm-key", hexStr2Bytes(strTo16(key)));
            }
        }
        options.setInteger("mediacodec", 2);
        options.setInteger("accurate-seek", 1);
        options.setInteger("log-level", 4);
        options.setInteger("open-retry-times", 5);
        options.setInteger("fast-open", 1);
        options.setInteger("timeout", 10 * 1000);
        vVideo.setAVOptions(options);
        vVideo.setVideoPath(QiniuUtil.fixQiniuServerUrl(card.cardObjUrl));
        // Starts playback automatically as soon as the path is set.
        if (!vVideo.isPlaying()) {
            togglePlay();
        }
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first. A negative byte is first
     * shifted into 0 to 255, so byte -1 becomes 255, which writes "FF". The output is always twice
     * the byte count.
     */
    public static String strTo16(String s) {
        String str = "";
        int ch = 0;
        int st = 0;
        byte[] bl = s.getBytes();
        while (ch < bl.length) {
            byte b = bl[ch];
            int cb = b < 0 ? 256 + b : b;
            int int1 = cb / 16;
            st = cb % 16;
            str += "0123456789ABCDEF".charAt(int1)+"";
            str += "0123456789ABCDEF".charAt(st)+"";
            ch++;
        }
        str.trim();
        return str;
    }

     /**
      * Reads the input two characters at a time. Odd trailing characters are ignored because the
      * length is `length / 2`. Each pair must be 00 to 7F, because `Byte.decode` rejects values
      * outside the byte range with a NumberFormatException.
      */
     public static byte[] hexStr2Bytes( String src) {
        // 处理值初始化
         int m = 0, n = 0;
        int iTmp;
        int l = src.length() / 2;// 计算长度
        System.out.println(l);
        //分配存储空间
         byte[] ret = new byte[l];
         for (int i = 0;
              i < l;
              i++) {
            m = i * 2 + 1;
            n = m + 1;
            // `m` is 2i+1 and `n` is 2i+2, so the two substrings together are the pair starting at
            // 2i. For example, with i = 1 the pair is characters 2 and 3.
            iTmp = Byte.decode("0x" + src.substring(i * 2, m) + src.substring(m, n));
            ret[i] = Byte.valueOf((byte) iTmp);
        }
        return ret;
    }
}
