/*
 * Lets the user pick a time range of a local video, trims it and returns the clip with a GIF
 * cover. open starts the screen for a result with a LocalVideoInfo; onCreate reads it, and
 * initPlayer builds the trimmer, the media file and a looping player. TrimVideoFrameView drives
 * playback and frame sampling through the IVideoProcessor callbacks. save trims the chosen range
 * into the ShortVideoInfo's local video path, then builds an 8-frame GIF on an io thread and
 * returns the ShortVideoInfo as the result, which handleChooseOnResult turns back into a
 * LocalVideoInfo. shortVideoInfo and plMediaFile stay null until initPlayer runs, which is why
 * most callbacks check them.
 */
package com.evneren.gugu.module.school.shortvideo.trim;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.intent.ContextProxy;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.libraries.common.FileUtils;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.libraries.exception.ExceptionUtils;
import com.evneren.gugu.libraries.exception.ToastException;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTrimmer;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 剪辑视频
 */
public class TrimVideoActivity extends BaseActivity implements TrimVideoFrameView.IVideoProcessor {
    /**
     * Number of frames sampled evenly across the trimmed range to build the GIF cover.
     */
    private static final int GIF_FRAME_COUNT = 8;
    /**
     * Request code shared by open and handleChooseOnResult; results carrying any other code are
     * left to other handlers.
     */
    private static final int REQUEST_CACHE = 1019;
    /**
     * Length in pixels of the longer displayed side of each GIF frame; the other side is derived
     * from the video's aspect ratio.
     */
    private static final int MAX_GIF_SIZE = 340;

    private PLVideoTextureView vvPlayer;
    private TrimVideoFrameView vTrimFrame;
    private ShortVideoInfo shortVideoInfo;

    private PLShortVideoTrimmer plShortVideoTrimmer;
    private PLMediaFile plMediaFile;

    /**
     * The cast makes the extra go in as a Parcelable, matching getParcelableExtra in onCreate.
     */
    public static void open(@NonNull ContextProxy proxy, LocalVideoInfo localVideoInfo) {
        Intent intent = new Intent(proxy.getContext(), TrimVideoActivity.class);
        intent.putExtra("extra_data", (Parcelable) localVideoInfo);
        proxy.startActivityForResult(intent, REQUEST_CACHE);
    }

    /**
     * Returns false for a foreign request code so the caller can try other handlers. Otherwise it
     * returns true and always calls the callback: with null on cancel or a missing extra, or with
     * a LocalVideoInfo built from the returned ShortVideoInfo.
     */
    public static boolean handleChooseOnResult(final int requestCode, final int resultCode, final Intent data, final OnResultCallback<LocalVideoInfo> callback) {
        if (requestCode != REQUEST_CACHE) {
            return false;
        }
        // A back press sets RESULT_CANCELED, so leaving the screen without saving reports null
        // here.
        if (resultCode != RESULT_OK || !data.hasExtra("extra_data")) {
            callback.onResult(null);
            return true;
        }
        // Copies local files, upload paths and metadata field by field; duration receives length,
        // which is in whole seconds.
        final ShortVideoInfo shortVideoInfo = (ShortVideoInfo) data.getSerializableExtra("extra_data");
        final LocalVideoInfo info = new LocalVideoInfo();
        info.videoFile = shortVideoInfo.getLocalVideoFile();
        info.videoQiniuPath = shortVideoInfo.getVideoPath();
        info.coverImageFile = shortVideoInfo.getLocalTitleImageFile();
        info.coverImageQiniuPath = shortVideoInfo.getTitleImage();
        info.mimeType = shortVideoInfo.mimeType;
        info.duration = shortVideoInfo.length;
        info.rotation = shortVideoInfo.rotation;
        info.width = shortVideoInfo.width;
        info.height = shortVideoInfo.height;
        callback.onResult(info);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_trim_video);
        this.vvPlayer = (PLVideoTextureView) findViewById(R.id.vv_player);
        this.vvPlayer.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        this.vvPlayer.setLooping(true);

        // Playback restarts after each completed seek, but only once a media file is loaded.
        vvPlayer.setOnSeekCompleteListener(new PLOnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if (plMediaFile != null) {
                    vvPlayer.start();
                }
            }
        });

        this.vTrimFrame = (TrimVideoFrameView) findViewById(R.id.v_trim_frame);
        // The frame view calls back into this activity for duration, frame samples and playback
        // control.
        this.vTrimFrame.setVideoProcessor(this);

        // throttleFirst drops repeat taps within one second, so a quick double tap cannot run two
        // cancels or two trims.
        RxView.clicks(findViewById(R.id.tv_cancel)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onBackPressed();
                    }
                });
        RxView.clicks(findViewById(R.id.tv_finish)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        save();
                    }
                });


        // With no extra or a missing file the user gets a toast and the screen closes as
        // cancelled; initPlayer is skipped, leaving the trimmer, media file and shortVideoInfo
        // null.
        LocalVideoInfo data = getIntent().getParcelableExtra("extra_data");
        if (data == null || !FileUtils.exists(data.videoFile)) {
            ToastUtils.show(R.string.trim_video_read_video_fail);
            onBackPressed();
        } else {
            initPlayer(data);
        }
    }

    private void initPlayer(@NonNull LocalVideoInfo data) {
        // A random id names the output clip and cover for this session.
        this.shortVideoInfo = new ShortVideoInfo(SecureUtil.getRandomInt());

        // The trimmer reads the source file and writes the trimmed clip to the new
        // ShortVideoInfo's local video path.
        plShortVideoTrimmer = new PLShortVideoTrimmer(this, data.videoFile.getAbsolutePath(), shortVideoInfo.getLocalVideoPath());
        plMediaFile = new PLMediaFile(data.videoFile.getAbsolutePath());
        shortVideoInfo.mimeType = data.mimeType;
        // The ratio code below treats width and height as the source's stored size and swaps them
        // whenever rotation % 180 != 0.
        shortVideoInfo.rotation = plMediaFile.getVideoRotation();
        shortVideoInfo.width = plMediaFile.getVideoWidth();
        shortVideoInfo.height = plMediaFile.getVideoHeight();

        LogUtils.d("video rotation:" + shortVideoInfo.rotation);

        AVOptions options = new AVOptions();
        options.setInteger(AVOptions.KEY_MEDIACODEC, AVOptions.MEDIA_CODEC_AUTO);
        // Accurate seek makes the player land on the requested time rather than a nearby key
        // frame, so the preview matches the chosen trim points.
        options.setInteger(AVOptions.KEY_ACCURATE_SEEK, 1);
        vvPlayer.setAVOptions(options);
        vvPlayer.setVideoPath(data.videoFile.getAbsolutePath());
        // Once prepared, playback starts and the frame view starts moving its play cursor.
        vvPlayer.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                vvPlayer.start();
                vTrimFrame.playCursorPointer();
            }
        });
        vvPlayer.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int i, int i1) {
                if (i == PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    // The reported rotation is counter-applied: a 90-degree rotation sets display
                    // orientation 360 - 90 = 270.
                    vvPlayer.setDisplayOrientation(360 - i1);
                }
            }
        });

        // Called after plMediaFile and shortVideoInfo are set, so duration and sampling callbacks
        // made from here no longer return 0 or null.
        vTrimFrame.refreshVideoInfo();
    }

    /**
     * The trim emits the relative video path once, doOnNext builds the GIF, and the subscriber
     * returns the result. A cancelled trim completes with no value, so neither the GIF nor the
     * result step runs and the screen stays open.
     */
    private void save() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                // If the subscriber is already disposed, the trim is never started.
                if (e.isDisposed()) {
                    return;
                }
                // Trims the frame view's current range, given in milliseconds, in FAST mode.
                plShortVideoTrimmer.trim(vTrimFrame.getTrimStartTimeMS(), vTrimFrame.getTrimEndTimeMS(), PLShortVideoTrimmer.TRIM_MODE.FAST,
                        new PLVideoSaveListener() {
                            @Override
                            public void onSaveVideoSuccess(String path) {
                                LogUtils.d("trim video save success:" + path);

                                try {
                                    // If the trimmer wrote elsewhere, the clip is copied to the
                                    // expected path so getLocalVideoFile and the upload path refer
                                    // to it.
                                    if (!shortVideoInfo.getLocalVideoPath().equals(path)) {
                                        FileUtil.copy(path, shortVideoInfo.getLocalVideoPath());
                                    }
                                    // Truncated to whole seconds: a range of 3,000 to 12,750 ms
                                    // gives 9,750 * 0.001 = 9.75, floored to 9.
                                    shortVideoInfo.length = (int) Math.floor((vTrimFrame.getTrimEndTimeMS() - vTrimFrame.getTrimStartTimeMS()) * 0.001d);
                                    if (!e.isDisposed()) {
                                        e.onNext(shortVideoInfo.getVideoPath());
                                        e.onComplete();
                                    }
                                } catch (IOException e1) {
                                    if (!e.isDisposed()) {
                                        e.onError(e1);
                                    }
                                }
                            }

                            @Override
                            public void onSaveVideoFailed(int errorCode) {
                                // The error code is only logged; the user sees the generic
                                // save-failure toast through the error consumer.
                                LogUtils.e("trim video save fail:" + errorCode);
                                if (!e.isDisposed()) {
                                    e.onError(new ToastException(R.string.movie_save_fail));
                                }
                            }

                            @Override
                            public void onSaveVideoCanceled() {
                                if (!e.isDisposed()) {
                                    e.onComplete();
                                }
                            }

                            @Override
                            public void onProgressUpdate(float percentage) {

                            }
                        });
            }
        })
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        long startTime = System.currentTimeMillis();
                        // 抽取关键帧
                        ArrayList<Bitmap> originSamples = new ArrayList<>();
                        long start = vTrimFrame.getTrimStartTimeMS();
                        long end = vTrimFrame.getTrimEndTimeMS();
                        // Spacing between samples, by integer division: a range of 0 to 8,000 ms
                        // gives 1,000, so frames are taken at 0, 1,000 … 7,000; the end time is
                        // never sampled.
                        long dur = (end - start) / GIF_FRAME_COUNT;
                        int width = 0;
                        int height = 0;
                        // Only one side gets 340 and the other stays 0 so
                        // sampleVideoFrameFixRotation derives it from the ratio. The 340 goes on
                        // the longer displayed side: a 1920x1080 source with rotation 90 shows as
                        // portrait, so height = 340.
                        if (shortVideoInfo.rotation % 180 == 0) {
                            if (shortVideoInfo.width > shortVideoInfo.height) {
                                width = MAX_GIF_SIZE;
                            } else {
                                height = MAX_GIF_SIZE;
                            }
                        } else {
                            if (shortVideoInfo.width > shortVideoInfo.height) {
                                height = MAX_GIF_SIZE;
                            } else {
                                width = MAX_GIF_SIZE;
                            }
                        }
                        Bitmap frame;
                        for (int i = 0; i < GIF_FRAME_COUNT; i++) {
                            frame = sampleVideoFrameFixRotation(start + dur * i, width, height);
                            // Frames that fail to decode are skipped, so the GIF can have fewer
                            // than 8 frames or none.
                            if (frame != null) {
                                originSamples.add(frame);
                            }
                        }

                        LogUtils.d("get bitmaps success, size:" + originSamples.size() + "  duration:" + (System.currentTimeMillis() - startTime));
                        startTime = System.currentTimeMillis();
                        AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                        // Writes the GIF to the local cover path; a repeat of 0 loops it forever
                        // and each frame shows for 300 ms.
                        gifEncoder.start(shortVideoInfo.getLocalTitleImagePath());
                        gifEncoder.setRepeat(0);
                        gifEncoder.setDelay(300);
                        for (Bitmap bitmap : originSamples) {
                            gifEncoder.addFrame(bitmap);
                        }
                        gifEncoder.finish();

                        LogUtils.d("encoder gif success. duration:" + (System.currentTimeMillis() - startTime));
                    }
                })
                .compose(this.<String>bindLoadingAndLife(null, false))
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String path) throws Exception {
                                   // The ShortVideoInfo itself is the result, read back by
                                   // handleChooseOnResult through getSerializableExtra.
                                   Intent data = new Intent();
                                   data.putExtra("extra_data", shortVideoInfo);
                                   setResult(RESULT_OK, data);
                                   finish();
                               }
                           },
                        new Consumer<Throwable>() {

                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Trim failures, copy IOExceptions and GIF errors all end here;
                                // the screen stays open so the user can retry.
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when a file was loaded and the player is not already playing.
        if (vvPlayer != null && plMediaFile != null && !vvPlayer.isPlaying()) {
            vvPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vvPlayer != null && vvPlayer.isPlaying()) {
            vvPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each resource is null-checked because the screen can close from onCreate before
        // initPlayer creates them.
        if (vvPlayer != null) {
            vvPlayer.stopPlayback();
        }
        if (plShortVideoTrimmer != null) {
            plShortVideoTrimmer.destroy();
        }
        if (plMediaFile != null) {
            plMediaFile.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the screen as cancelled so the caller's handleChooseOnResult reports null.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public long getVideoMSecLength() {
        // Reports 0 before initPlayer has loaded a file.
        return plMediaFile != null ? plMediaFile.getDurationMs() : 0;
    }

    @Override
    public int sampleWByFixRotationSrcRatio(int sampleH) {
        if (shortVideoInfo != null) {
            if (shortVideoInfo.rotation % 180 == 0) {
                return (int) ((float) shortVideoInfo.width / shortVideoInfo.height * sampleH);
            } else {
                return (int) ((float) shortVideoInfo.height / shortVideoInfo.width * sampleH);
            }
        }
        return 0;
    }

    @Override
    public int sampleHByFixRotationSrcRatio(int sampleW) {
        if (shortVideoInfo != null) {
            if (shortVideoInfo.rotation % 180 == 0) {
                return (int) ((float) shortVideoInfo.height / shortVideoInfo.width * sampleW);
            } else {
                return (int) ((float) shortVideoInfo.width / shortVideoInfo.height * sampleW);
            }
        }
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public Bitmap sampleVideoFrameFixRotation(long frameTime, int sampleW, int sampleH) {
        Bitmap origin = null;
        if (plMediaFile != null && shortVideoInfo != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(plMediaFile.getFilepath());
                // frameTime is in milliseconds, while getFrameAtTime takes microseconds, hence the
                // factor of 1000.
                origin = mmr.getFrameAtTime(1000 * frameTime);
            } catch (IllegalArgumentException ex) {
                // Unreadable source, no frame.
            } catch (RuntimeException ex) {
                // Assume this is a corrupt video file.
            } finally {
                try {
                    // Runs in finally so the retriever is released whether or not the frame was
                    // decoded.
                    mmr.release();
                } catch (RuntimeException | IOException ex) {
                    // Ignore failures while cleaning up.
                }
            }

            // With rotation 0, a 1280x720 source and sampleW 340, sampleH becomes 720 / 1280 * 340
            // = 191.25, truncated to 191.
            if (origin != null && (sampleW != 0 || sampleH != 0)) {
                if (shortVideoInfo.rotation % 180 == 0) {
                    if (sampleW == 0) {
                        sampleW = (int) ((float) shortVideoInfo.width / shortVideoInfo.height * sampleH);
                    } else if (sampleH == 0) {
                        sampleH = (int) ((float) shortVideoInfo.height / shortVideoInfo.width * sampleW);
                    }
                } else {
                    if (sampleW == 0) {
                        sampleW = (int) ((float) shortVideoInfo.height / shortVideoInfo.width * sampleH);
                    } else if (sampleH == 0) {
                        sampleH = (int) ((float) shortVideoInfo.width / shortVideoInfo.height * sampleW);
                    }
                }

                if (sampleW != origin.getWidth() || sampleH != origin.getHeight()) {
                    // extractThumbnail scales and center-crops to exactly sampleW by sampleH.
                    origin = ThumbnailUtils.extractThumbnail(origin, sampleW, sampleH);
                }
            }

        }
        return origin;
    }

    @Override
    public boolean isPlaying() {
        return vvPlayer != null && vvPlayer.isPlaying();
    }

    @Override
    public long getCurrentMSPosition() {
        // Reports 0 when the player view is absent.
        return vvPlayer != null ? vvPlayer.getCurrentPosition() : 0;
    }


    @Override
    public void playVideo() {
        // Starts only with a loaded file and only if not already playing, so repeated calls do
        // nothing.
        if (vvPlayer != null && plMediaFile != null && !vvPlayer.isPlaying()) {
            vvPlayer.start();
        }
    }

    @Override
    public void pauseVideo() {
        if (vvPlayer != null && vvPlayer.isPlaying()) {
            vvPlayer.pause();
        }
    }

    @Override
    public void seekTo(long time) {
        // Seeks are ignored before initPlayer; a completed seek restarts playback through the seek
        // listener set in onCreate.
        if (vvPlayer != null && plMediaFile != null) {
            vvPlayer.seekTo(time);
        }
    }
}
