/*
 * Plays a single video full-screen from a URL passed in the Intent, using a player texture view
 * with an attached media controller. onCreate sets up the view and wires the back and skip buttons
 * to finish. It then asks the download repository whether an .m3u8 variant of the URL is
 * reachable, and plays either that stream or the original URL. The do_not_close extra decides
 * whether playback end closes the screen or rewinds and shows the controls. The lifecycle
 * overrides start, pause and stop the player.
 */
package com.evneren.gugu.module.movie.serial;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class MovieSerialVideoActivity extends BaseActivity {
    private static final String DO_NOT_CLOSE = "do_not_close";
    private static final String VIDEO_URL = "video_url";
    private PLVideoTextureView mVideoTextureView;
    private IMediaController mediaController;

    public static void open(@NonNull ContextProxy contextProxy, String videoUrl) {
        Intent starter = new Intent(contextProxy.getContext(), MovieSerialVideoActivity.class);
        starter.putExtra(VIDEO_URL, videoUrl);
        contextProxy.startActivity(starter);
    }

    /**
     * Without this flag, doNotClose() reads false, so reaching the end of the video closes the
     * screen.
     */
    public static void open(@NonNull ContextProxy contextProxy, String videoUrl, boolean doNotClose) {
        Intent starter = new Intent(contextProxy.getContext(), MovieSerialVideoActivity.class);
        starter.putExtra(VIDEO_URL, videoUrl);
        starter.putExtra(DO_NOT_CLOSE, doNotClose);
        contextProxy.startActivity(starter);
    }

    /**
     * These extras are read from the Intent on every call rather than cached in fields.
     */
    private String videoUrl() {
        return getIntent().getStringExtra(VIDEO_URL);
    }

    private boolean doNotClose() {
        return getIntent().getBooleanExtra(DO_NOT_CLOSE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_serial_video);
        mVideoTextureView = (PLVideoTextureView) findViewById(R.id.video_texture_view);
        mVideoTextureView.setDisplayAspectRatio(1);
        mVideoTextureView.setLooping(false);
        // Looping is off, so this listener runs each time playback reaches the end. What it does
        // there depends on doNotClose().
        mVideoTextureView.setOnCompletionListener(() -> {
            if (!doNotClose()) {
                finish();
            } else {
                // Stay on the last frame: rewind and show the controls again
                mVideoTextureView.seekTo(0L);
                mediaController.show();
            }
        });
        // throttleFirst lets the first tap through and drops further taps for one second, so
        // repeated taps finish only once. bindToLifecycle disposes the subscription along with the
        // activity.
        RxView.clicks(findViewById(R.id.iv_back))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> finish());
        RxView.clicks(findViewById(R.id.sdv_skip))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> finish());
        // mediaController is assigned here, still within onCreate, before the callback that starts
        // playback can run. The completion listener therefore always sees it set.
        mediaController = (IMediaController) findViewById(R.id.media_controller);
        mVideoTextureView.setMediaController(mediaController);
        // The options are filled in before the reachability check. prefer-format is added in the
        // callback, and setAVOptions is called before setVideoPath in both branches.
        final AVOptions options = new AVOptions();
        options.setInteger("mediacodec", 2);
        options.setInteger("accurate-seek", 1);
        options.setInteger("log-level", 4);
        // The URL is split on every dot and only the text before the first dot is kept. For
        // example, "v/clip.mp4" gives the candidate "v/clip.m3u8". A URL with no dot yields one
        // piece, so no source is set and nothing plays.
        final String[] drmStr = videoUrl().split("\\.");
        if (drmStr.length > 1) {
            // Prefer the HLS variant when it is reachable, otherwise play the original file
            RepositoryProvider.providerDownload()
                    .isUrlAccessible(QiniuUtil.fixQiniuNormalVideoUrl(drmStr[0] + ".m3u8"))
                    .onErrorReturnItem(false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(accessible -> {
                        if (accessible) {
                            options.setInteger("prefer-format", 1);
                            mVideoTextureView.setAVOptions(options);
                            mVideoTextureView.setVideoPath(QiniuUtil.fixQiniuNormalVideoUrl(drmStr[0] + ".m3u8"));
                            mVideoTextureView.start();
                        } else {
                            options.setInteger("prefer-format", 2);
                            mVideoTextureView.setAVOptions(options);
                            mVideoTextureView.setVideoPath(QiniuUtil.fixQiniuNormalVideoUrl(videoUrl()));
                            mVideoTextureView.start();
                        }
                    }, Throwable::printStackTrace);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onResume also runs right after onCreate, usually before the reachability callback has
        // set a path. Playback itself begins in that callback.
        if (mVideoTextureView != null) {
            mVideoTextureView.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoTextureView != null) {
            mVideoTextureView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoTextureView != null) {
            mVideoTextureView.pause();
        }
    }
}
