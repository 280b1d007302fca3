/*
 * Drives background music for a live stream: it keeps the chosen playlist, the current track, the
 * volume and the play state, and feeds tracks into an audio mixer. Callers construct it with a
 * listener for the hear toggle. init registers a headset receiver and loads the saved playlist,
 * setAudioPlayer attaches a mixer, and destory undoes both. A play panel dialog reads this state
 * when opened and calls back to change it; playMusic and pauseMusic mirror play state into the
 * panel while it is showing. When the mixer reports a track finished, playback advances to the
 * next track and wraps back to the first.
 */
package com.evneren.gugu.module.live.host.view.bgmusic;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.local.db.BgMusicListDao;
import com.evneren.gugu.data.model.media.BgMusicInfo;
import com.evneren.gugu.module.live.talk.HeadSetReceiver;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.LogUtils;
import com.qiniu.pili.droid.streaming.microphone.AudioMixer;
import com.qiniu.pili.droid.streaming.microphone.OnAudioMixListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class BgMusicController implements OnAudioMixListener {

    private PlayBgMusicDialog playBgMusicDialog;
    @Nullable private HeadSetReceiver headSetReceiver;
    /**
     * Set by the headset receiver; unplugging also forces isEnableHear off.
     */
    private boolean isPlugInHeadset;
    private boolean isEnableHear;
    private Consumer<Boolean> enableHearListener;

    @Nullable private List<BgMusicInfo> selectedMusics = null;

    @Nullable private BgMusicInfo currentPlayMusic = null;

    @Nullable private AudioMixer audioPlayer;
    /**
     * File last handed to the mixer, so a resume can skip setting the same file again; cleared
     * whenever the mixer changes.
     */
    @Nullable private File lastPlayMusicFile = null;
    /**
     * Volume on a 0 to 100 scale, kept so it can be reapplied before each play and shown in the
     * panel.
     */
    private int voice = 40;

    private boolean isPlaying = false;
    private OnCurrentPlayMusicChangedListener onCurrentPlayMusicChangedListener; // 只能支持一个观察者

    public BgMusicController(@NonNull Consumer<Boolean> enableHearListener) {
        this.enableHearListener = enableHearListener;
    }

    /**
     * Guarded by the receiver field, so repeated calls neither register twice nor reload the
     * playlist from the database.
     */
    public void init(@NonNull Context context) {
        if (headSetReceiver == null) {
            headSetReceiver = new HeadSetReceiver(isPlugInHeadset -> {
                this.isPlugInHeadset = isPlugInHeadset;
                // Hearing stays on only with a headset, so unplugging turns it off and tells the
                // listener; a listener exception is logged.
                if (!this.isPlugInHeadset) {
                    this.isEnableHear = false;
                    try {
                        if (enableHearListener != null) {
                            enableHearListener.accept(isEnableHear);
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                // An open panel is updated in place; a closed one picks up this state the next
                // time showPlayPanel builds it.
                if (playBgMusicDialog != null && playBgMusicDialog.isShowing()) {
                    playBgMusicDialog.setIsPlugInHeadset(this.isPlugInHeadset);
                    playBgMusicDialog.setEnableHearListening(this.isEnableHear);
                }
            });
            context.registerReceiver(headSetReceiver, HeadSetReceiver.getIntentFilter());
            this.selectedMusics = BgMusicListDao.findAll();
        }
    }

    /**
     * Passing the same mixer does nothing. A new one clears lastPlayMusicFile, so the next play
     * sets the file on it, and gets this object as its status listener.
     */
    public void setAudioPlayer(@Nullable AudioMixer audioPlayer) {
        if (this.audioPlayer == audioPlayer) {
            return;
        }
        this.audioPlayer = audioPlayer;
        lastPlayMusicFile = null;
        if (this.audioPlayer != null) {
            this.audioPlayer.setOnAudioMixListener(this);
        }
    }

    /**
     * At most one panel is open at a time; the dismiss listener clears the field so the next call
     * builds a fresh panel from current state.
     */
    public void showPlayPanel(@NonNull BaseActivity activity) {
        if (playBgMusicDialog != null && playBgMusicDialog.isShowing()) {
            return;
        }
        if (activity.isDestroyed()) {
            LogUtils.e("activity is Destroyed");
            return;
        }
        playBgMusicDialog = PlayBgMusicDialog.create(activity)
                .setController(this)
                .setIsPlugInHeadset(isPlugInHeadset)
                .setEnableHearListening(isEnableHear)
                .setPlaying(isPlaying)
                .setVoice(voice)
                .setSelectedMusics(selectedMusics)
                .setEnableHearListener(enable -> {
                    // Repeated values are ignored, so the listener only hears real changes.
                    if (isEnableHear == enable) {
                        return;
                    }
                    isEnableHear = enable;
                    if (enableHearListener != null) {
                        enableHearListener.accept(isEnableHear);
                    }
                })
                .setSelectMusicListener(selectedMusics -> {
                    this.selectedMusics = selectedMusics;
                    if (CollectionUtils.isEmpty(this.selectedMusics)) {
                        BgMusicListDao.deleteAll();
                    } else {
                        BgMusicListDao.saveOrUpdate(this.selectedMusics);
                    }
                    if (CollectionUtils.isEmpty(this.selectedMusics)) {
                        pauseMusic();
                        currentPlayMusic = null;
                        onCurrentPlayMusicChanged();
                    } else {
                        int index = getCurrentPosition();
                        if (index < 0 || index >= this.selectedMusics.size()) {
                            pauseMusic();
                            currentPlayMusic = null;
                            onCurrentPlayMusicChanged();
                        }
                    }
                });
        playBgMusicDialog.setOnDismissListener(dialog -> playBgMusicDialog = null);
        playBgMusicDialog.show();
    }

    @Override
    public void onProgress(long progress, long duration) {

    }

    @Override
    public void onStatusChanged(MixStatus status) {
        // Only Finish is handled. If the callback arrives off the main thread, playNext is posted
        // to it, and the subscription is kept so destory can dispose it.
        if (status == MixStatus.Finish) {
            if (isMainThread()) {
                playNext();
            } else {
                disposablePlayNext = Observable.just(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> playNext(), LogUtils::e);
            }
        }
    }

    private Disposable disposablePlayNext;

    /**
     * Steps back with wraparound, always resetting the file on the mixer. For 3 tracks at index 0,
     * -1 wraps to 2; with no current track the index goes from -1 to -2, which also lands on the
     * last track.
     */
    public void playPrevious() {
        if (CollectionUtils.isEmpty(selectedMusics)) {
            return;
        }
        int index = getCurrentPosition();
        index--;
        if (index < 0 || index >= selectedMusics.size()) {
            index = selectedMusics.size() - 1;
        }
        currentPlayMusic = selectedMusics.get(index);
        onCurrentPlayMusicChanged();
        playMusic(currentPlayMusic, true);
    }

    /**
     * Steps forward with wraparound: for 3 tracks at index 2, 3 wraps to 0; with no current track
     * -1 becomes 0, the first track.
     */
    public void playNext() {
        if (CollectionUtils.isEmpty(selectedMusics)) {
            return;
        }
        int index = getCurrentPosition();
        index++;
        if (index < 0 || index >= selectedMusics.size()) {
            index = 0;
        }
        currentPlayMusic = selectedMusics.get(index);
        onCurrentPlayMusicChanged();
        this.playMusic(currentPlayMusic, true);
    }

    /**
     * Only a track found in the playlist is played; otherwise false is returned and the current
     * track is left unchanged.
     */
    public boolean play(@Nullable BgMusicInfo selectedMusic) {
        if (CollectionUtils.isEmpty(selectedMusics)) {
            return false;
        }
        int index = selectedMusics.indexOf(selectedMusic);
        if (index >= 0) {
            currentPlayMusic = selectedMusic;
            onCurrentPlayMusicChanged();
            return playMusic(currentPlayMusic, true);
        } else {
            return false;
        }
    }

    /**
     * Starting with no current track picks the first entry, or null for an empty list, which makes
     * playMusic return false. Resuming passes needSetFile false, so an unchanged file is not set
     * again.
     */
    public boolean setPlaying(boolean isPlaying) {
        if (isPlaying) {
            if (currentPlayMusic == null) {
                currentPlayMusic = CollectionUtils.isEmpty(selectedMusics) ? null : selectedMusics.get(0);
                onCurrentPlayMusicChanged();
            }
            return playMusic(currentPlayMusic, false);
        } else {
            return pauseMusic();
        }
    }

    /**
     * Maps 0 to 100 onto 0.0 to 1.0 for the mixer's second volume argument, e.g. 40 gives 0.4. The
     * value is stored even with no mixer or when the call throws.
     */
    public void setVoice(@IntRange(from = 0, to = 100) int voice) {
        if (audioPlayer != null) {
            float v = voice * 0.01f;
            try {
                audioPlayer.setVolume(1f, v);
            } catch (Throwable e) {
                LogUtils.e(e);
            }
        }
        this.voice = voice;
    }

    private boolean playMusic(@Nullable BgMusicInfo musicInfo, boolean needSetFile) {
        // Needs a mixer, a track and a file whose size is above zero. The volume is applied again
        // first, so a newly attached mixer gets the stored level.
        if (audioPlayer != null && musicInfo != null && FileUtils.size(musicInfo.file) > 0) {
            setVoice(voice);
            try {
                boolean hasSetFile = false;
                if (!musicInfo.file.equals(lastPlayMusicFile) || needSetFile) { // 文件不一样或需要强制设置
                    hasSetFile = audioPlayer.setFile(musicInfo.file.getAbsolutePath(), false);
                    lastPlayMusicFile = musicInfo.file;
                } else {
                    hasSetFile = true;
                }
                // isPlaying and the panel change only when the mixer reports success; a failed
                // setFile or play, or an exception, returns false.
                if (hasSetFile) {
                    boolean isPlaySuccessful = audioPlayer.play();
                    if (isPlaySuccessful) {
                        isPlaying = true;
                        if (playBgMusicDialog != null && playBgMusicDialog.isShowing()) {
                            playBgMusicDialog.setPlaying(isPlaying);
                        }
                    }
                    return isPlaySuccessful;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return false;
    }

    /**
     * As in playMusic, state and panel change only when the pause succeeds; with no mixer it
     * returns false.
     */
    private boolean pauseMusic() {
        if (audioPlayer != null) {
            boolean pauseSuccessful = audioPlayer.pause();
            if (pauseSuccessful) {
                isPlaying = false;
                if (playBgMusicDialog != null && playBgMusicDialog.isShowing()) {
                    playBgMusicDialog.setPlaying(isPlaying);
                }
            }
            return pauseSuccessful;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 when there is no current track, the list is empty, or the list no longer holds
     * the track; callers treat -1 as out of range.
     */
    private int getCurrentPosition() {
        int index = -1;
        if (currentPlayMusic != null && !CollectionUtils.isEmpty(selectedMusics)) {
            index = selectedMusics.indexOf(currentPlayMusic);
        }
        return index;
    }

    @Nullable
    public BgMusicInfo getCurrentPlayMusic() {
        return currentPlayMusic;
    }

    public boolean isPlugInHeadset() {
        return isPlugInHeadset;
    }

    public boolean isEnableHear() {
        return isEnableHear;
    }

    public interface OnCurrentPlayMusicChangedListener {
        void onCurrentPlayMusicChanged();
    }

    private void onCurrentPlayMusicChanged() {
        if (onCurrentPlayMusicChangedListener != null) {
            onCurrentPlayMusicChangedListener.onCurrentPlayMusicChanged();
        }
    }

    void setOnCurrentPlayMusicChangedListener(OnCurrentPlayMusicChangedListener onCurrentPlayMusicChangedListener) {
        this.onCurrentPlayMusicChangedListener = onCurrentPlayMusicChangedListener;
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Undoes init and setAudioPlayer: unregisters the receiver, cancels a pending playNext,
     * detaches from the mixer, closes the panel and drops both listeners. The playlist and current
     * track are kept, and a later init can register again.
     */
    public void destory(@NonNull Context context) {
        if (headSetReceiver != null) {
            context.unregisterReceiver(headSetReceiver);
            headSetReceiver = null;
        }
        if (disposablePlayNext != null && !disposablePlayNext.isDisposed()) {
            disposablePlayNext.dispose();
        }
        disposablePlayNext = null;
        if (audioPlayer != null) {
            audioPlayer.setOnAudioMixListener(null);
        }
        audioPlayer = null;
        if (playBgMusicDialog != null && playBgMusicDialog.isShowing()) {
            playBgMusicDialog.dismiss();
        }
        playBgMusicDialog = null;
        lastPlayMusicFile = null;
        onCurrentPlayMusicChangedListener = null;
        enableHearListener = null;
    }
}
