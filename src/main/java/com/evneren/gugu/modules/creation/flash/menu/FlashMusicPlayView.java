/*
 * Shows a bar pinned to the bottom for previewing one ResourceFlashMusicInfo track, with its
 * title, elapsed and total time, a seek bar, and play and close buttons. A one-second RxJava
 * ticker copies the position field into the seek bar. The owner stores the playback position
 * through setPosition and receives play, pause, stop and seek requests through Listener.
 * setPlayMusic, pauseMusicSeekBar and stopMusicSeekBar update musicStatus, the ticker Disposable
 * and the btnPlay image together, and the play button's click handler switches on musicStatus.
 * setInfo swaps the track and restarts the ticker, while close hides the bar and stops everything.
 */
package com.evneren.gugu.modules.creation.flash.menu;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.SeekBar;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicStatus;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class FlashMusicPlayView extends CoordinatorLayout {
    private ResourceFlashMusicInfo mInfo;
    private ImageView btnPlay;
    /**
     * Seek bar progress written on each tick, in the same units as mInfo.length. The tick itself
     * never advances it; only setPosition, close, init and the resets in setInfo and the STOP
     * click change it.
     */
    private int position;
    /**
     * Elapsed-time label text. It is reset to "00:00" together with position and is otherwise
     * rewritten by the seek bar's progress callback.
     */
    private String strTime;
    private TextView tvTittle;
    private TextView tvPlayTime;
    private TextView tvTime;
    private SeekBar seekBar;

    /**
     * Subscription of the running ticker. It is disposed before a new one starts, when playback
     * pauses or stops, and while a finger is on the seek bar.
     */
    private Disposable playMusic;
    /**
     * Null until setPlayMusic, pauseMusicSeekBar or stopMusicSeekBar first runs. While it is null
     * the play button ignores clicks.
     */
    private FlashMusicStatus musicStatus;
    private View contentLayout;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ResourceFlashMusicInfo getInfo() {
        return mInfo;
    }

    public void setInfo(ResourceFlashMusicInfo info) {
        // Applies the swap on the main thread through a one-item Observable composed with
        // RxUtil.bindToLifecycle(this), then renders and restarts the ticker. Progress is kept
        // when the same music_id is set again or when either info is null, and it is reset only
        // when a different track replaces the current one; mInfo.music_id must be non-null for the
        // compare.
        Observable.just(info).compose(RxUtil.<ResourceFlashMusicInfo>bindToLifecycle(this))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResourceFlashMusicInfo>() {
                    @Override
                    public void accept(ResourceFlashMusicInfo resourceFlashMusicInfo) throws Exception {
                        // 切换音乐时重置播放进度
                        if (mInfo != null && info != null && !mInfo.music_id.equals(info.music_id)) {
                            position = 0;
                            strTime = "00:00";
                        }
                        mInfo = info;
                        render();
                        // Restarts the ticker and forces the PLAY state, even if the bar was
                        // paused before the swap.
                        setPlayMusic();
                    }
                });
    }

    /**
     * mInfo must be non-null here, because init ends with render, which reads its title and
     * length.
     */
    public FlashMusicPlayView(Context context, ResourceFlashMusicInfo mInfo) {
        super(context);
        this.mInfo = mInfo;
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent so the FrameLayout below can give it a fixed 72dp height
        // pinned to the bottom. The wrapper fills this view.
        contentLayout = inflate(context, R.layout.view_flash_music_play, null);
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(72f), Gravity.BOTTOM);
        frameLayout.addView(contentLayout, params);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(frameLayout, layoutParams);

        // throttleFirst keeps only the first click in each one-second window, so a quick double
        // tap closes once.
        RxView.clicks(contentLayout.findViewById(R.id.btn_close_bofang))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        close();
                    }
                });

        btnPlay = (ImageView) contentLayout.findViewById(R.id.iv_bofang);
        RxView.clicks(btnPlay)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (musicStatus == null) {
                            return;
                        }
                        // PLAY goes to PAUSE and tells the listener. PAUSE resumes from the
                        // current position. STOP restarts from zero and re-renders the labels
                        // before resuming.
                        switch (musicStatus) {
                            case PLAY:
                                btnPlay.setImageResource(R.drawable.btn_bofang_pre);
                                musicStatus = FlashMusicStatus.PAUSE;
                                pauseMusicSeekBar();
                                if (listener != null) {
                                    listener.onClickPauseMusic();
                                }
                                break;

                            case PAUSE:
                                btnPlay.setImageResource(R.drawable.btn_zanting_pre);
                                musicStatus = FlashMusicStatus.PLAY;
                                if (listener != null) {
                                    listener.onClickPlayMusic(mInfo);
                                }
                                // position is left unchanged, so the ticker continues from where
                                // it paused.
                                setPlayMusic();
                                break;

                            case STOP:
                                btnPlay.setImageResource(R.drawable.btn_zanting_pre);
                                musicStatus = FlashMusicStatus.PLAY;

                                // After a stop the track replays from the start, so progress and
                                // label are cleared before render copies them into the views.
                                position = 0;
                                strTime = "00:00";

                                if (listener != null) {
                                    listener.onClickPlayMusic(mInfo);
                                }
                                render();
                                setPlayMusic();
                                break;
                        }
                    }
                });

        tvTittle = (TextView) contentLayout.findViewById(R.id.tv_bofang_title);
        tvPlayTime = (TextView) contentLayout.findViewById(R.id.tv_play_time);
        tvTime = (TextView) contentLayout.findViewById(R.id.tv_bofang_time);

        seekBar = (SeekBar) contentLayout.findViewById(R.id.seekbar);
        // Returns false so the seek bar still handles the touch itself. This listener only drops
        // the ticker while a finger is down and restarts it on release.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    // MOVE repeats the dispose done on DOWN. With the ticker gone, no tick can
                    // overwrite the dragged progress.
                    case MotionEvent.ACTION_MOVE:
                        onStartTrackingTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onStopTrackingTouch();
                        break;
                    default:
                }
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress) {
                // Progress counts whole seconds and is multiplied by 1000 to give milliseconds;
                // for example, progress 65 becomes 65000.
                strTime = TimeUtil.getCurrentMSStr(progress * 1000);
                tvPlayTime.setText(strTime);
            }

        });

        position = 0;
        strTime = "00:00";
        render();
    }

    private void onStartTrackingTouch() {
        if (playMusic != null) {
            playMusic.dispose();
        }
    }

    /**
     * Reports the released progress to the listener, then restarts the ticker, which puts the bar
     * in the PLAY state even if it was paused.
     */
    private void onStopTrackingTouch() {
        if (listener != null) {
            listener.changeMusicPosition(seekBar.getProgress());
        }
        setPlayMusic();
    }

    /**
     * The seek bar maximum is the track length, and the total label gets that length times 1000 as
     * milliseconds; for example, length 95 gives max 95 and 95000 ms.
     */
    private void render() {
        tvTittle.setText(mInfo.title);
        tvPlayTime.setText(strTime);
        long time = mInfo.length * 1000;
        tvTime.setText(TimeUtil.getCurrentMSStr(time));

        seekBar.setMax(mInfo.length);
        seekBar.setProgress(position);

        // Sets btn_zanting_pre unconditionally, whatever musicStatus is. Callers that pause
        // afterwards replace it.
        btnPlay.setImageResource(R.drawable.btn_zanting_pre);
    }

    public void setPlayMusic() {
        // Disposes any previous ticker first so two intervals never run at once. The PAUSE status
        // it sets is overwritten just below.
        pauseMusicSeekBar();

        btnPlay.setImageResource(R.drawable.btn_zanting_pre);
        musicStatus = FlashMusicStatus.PLAY;

        // Interval ticks arrive on a background scheduler, so they are moved to the main thread
        // before touching the seek bar. Once position reaches the maximum, the bar stops and the
        // listener gets onClickStopMusic.
        playMusic = Observable
                .interval(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Long>bindToLifecycle(seekBar))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        seekBar.setProgress(position);
                        if (position >= seekBar.getMax()) {
                            stopMusicSeekBar();
                            if (listener != null) {
                                listener.onClickStopMusic();
                            }
                        }
                    }
                });
    }

    /**
     * Keeps position, so a later setPlayMusic resumes from it. The listener is not notified.
     */
    public void pauseMusicSeekBar() {
        if (btnPlay != null) {
            btnPlay.setImageResource(R.drawable.btn_bofang_pre);
        }
        musicStatus = FlashMusicStatus.PAUSE;

        if (playMusic != null) {
            playMusic.dispose();
        }
    }

    /**
     * Same as pause except for the STOP status, which makes the next play click restart from zero.
     * Like pause, it does not notify the listener.
     */
    public void stopMusicSeekBar() {
        if (btnPlay != null) {
            btnPlay.setImageResource(R.drawable.btn_bofang_pre);
        }
        musicStatus = FlashMusicStatus.STOP;
        if (playMusic != null) {
            playMusic.dispose();
        }
    }

    /**
     * Unlike stopMusicSeekBar, this also hides the bar, zeroes position and tells the listener.
     */
    public void close() {
        setVisible(false);

        position = 0;
        stopMusicSeekBar();
        if (listener != null) {
            listener.onClickStopMusic();
        }
    }

    /**
     * Only stores the value; it reaches the seek bar on the next tick or render.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    public void setVisible(boolean event) {
        setVisibility(event ? View.VISIBLE : View.GONE);
    }

    /**
     * Callbacks to the owner for each user action. changeMusicPosition receives seek bar progress
     * in the units of mInfo.length.
     */
    public interface Listener {
        void changeMusicPosition(int time);

        void onClickPauseMusic();

        void onClickPlayMusic(ResourceFlashMusicInfo info);

        void onClickStopMusic();
    }
}
