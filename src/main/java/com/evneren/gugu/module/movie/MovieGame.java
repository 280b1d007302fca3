/*
 * Plays the movie screen's audio through the shared asset manager and queues its textures before
 * the base preload. Background music goes straight to the asset manager. A sound is loaded,
 * delayed 300 ms and then played, and it unloads the sound it replaces. A voice clip is downloaded
 * when it has a remote URL and is not yet loaded, then loaded, polled until ready and played.
 * musicState is both the lock and the record of the latest voice request. Because of that, a load
 * that finishes after a newer request or a stop follows the newer state.
 */
package com.evneren.gugu.module.movie;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.MovieVoiceData;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguGame;
import com.evneren.lib.gdx.backends.android.GuguAndroidMusic;
import com.evneren.lib.gdx.backends.android.GuguMusicState;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MovieGame extends GuguGame {
    /**
     * The last sound played and the data it came from. The data's URL is needed to work out which
     * file to unload when a different sound takes over.
     */
    private Sound currentSound;
    private MovieMusicData currentSoundData;

    /**
     * The voice clip currently bound. Its music key is used as the asset file name when it is
     * unloaded.
     */
    private GuguAndroidMusic currentVoice;

    /**
     * Latest voice request: file key, loop flag, state (0 play, 1 pause, 2 stop) and position.
     * Callers and the async load callback read and write it only while holding this lock.
     */
    private final GuguMusicState musicState = new GuguMusicState();
    /**
     * The voice download and load chain still in flight, if any. It is disposed when a new request
     * needs loading.
     */
    private Disposable musicDisposable;

    @Override
    protected void preLoad(GuguAssetManager assets) {
        assets.load("Images/Create/btn_flip_50.png", Texture.class);
        assets.load("Images/Create/delete_red.png", Texture.class);
        assets.load("Images/Create/xz.png", Texture.class);
        assets.load("Images/Create/zs.png", Texture.class);
        assets.load("Images/Create/icon_qiehuan.png", Texture.class);
        assets.load("Images/Create/more.png", Texture.class);
        assets.load("Images/Create/btn_zoom_50.png", Texture.class);
        assets.load("Images/Create/pangbai.9.png", Texture.class);
        assets.load("Images/Movie/btn_kaishi_moren.png", Texture.class);
        // These textures are queued before the base preload runs.
        super.preLoad(assets);
    }

    public void playMusic(MovieMusicData music, boolean loop) {
        // Does nothing without an asset manager or a music URL. The URL is mapped to a file under
        // the server public directory, and its fixed public form is passed alongside that path.
        if (assetManager != null && music != null && !TextUtils.isEmpty(music.musicUrl)) {
            assetManager.playMusic(
                    FileUtil.getFile(FileUtil.getServerPublicDir(), music.musicUrl).getAbsolutePath(),
                    QiniuUtil.fixQiniuPublicUrl(music.musicUrl), loop);
        }
    }

    public void playCurrentMusic() {
        assetManager.continuePlayMusic();
    }

    public void setCurrentMusicPosition(float position) {
        assetManager.setMusicPosition(position);
    }

    public float getCurrentMusicPosition() {
        return assetManager.getMusicPosition();
    }

    public boolean isPlayMusic() {
        return assetManager.isPlayingMusic();
    }

    public void stopCurrentMusic() {
        assetManager.stopMusic();
    }

    public void pauseCurrentMusic() {
        assetManager.pauseMusic();
    }

    public void playSound(final MovieMusicData soundData) {
        if (assetManager != null && soundData != null && !TextUtils.isEmpty(soundData.musicUrl)) {
            // Loads the sound, waits 300 ms, then plays it on the delay's scheduler thread. Errors
            // are only logged.
            assetManager.loadSound(FileUtil.getFile(FileUtil.getServerPublicDir(), soundData.musicUrl).getAbsolutePath(),
                    QiniuUtil.fixQiniuPublicUrl(soundData.musicUrl))
                    .delay(300, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Sound>() {
                        @Override
                        public void accept(Sound sound) {
                            // Three cases. If the same Sound object comes back, it just plays
                            // again. If a different sound arrives, the old one is stopped and its
                            // file unloaded first. If nothing is current, the new sound simply
                            // becomes current. For example, playing A then B unloads A's file
                            // before B plays.
                            if (currentSound != null && currentSound == sound) {
                                currentSound.play();
                            } else if (currentSound != null && currentSoundData != null) {
                                currentSound.stop();
                                String oldFilePath = FileUtil.getFile(FileUtil.getServerPublicDir(), currentSoundData.musicUrl).getAbsolutePath();
                                assetManager.unload(oldFilePath);
                                currentSound = sound;
                                currentSoundData = soundData;
                                currentSound.play();
                            } else {
                                currentSound = sound;
                                currentSoundData = soundData;
                                currentSound.play();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            LogUtils.e(e);
                        }
                    });
        }
    }

    public void stopCurrentSound() {
        // Stops playback but keeps currentSound and its data, so the next playSound can still tell
        // whether it is the same sound.
        if (currentSound != null) {
            currentSound.stop();
        }
    }

    // state: 0 play, 1 pause, 2 stop
    private void playVoice(final String localPath, @Nullable final String remoteUrl, boolean isLoop, int state) {
        // The request is recorded before any loading, so the async callback can check whether its
        // result is still the one wanted.
        synchronized (musicState) {
            musicState.musicKey = localPath;
            musicState.isLoop = isLoop;
            musicState.state = state;
            musicState.position = 0f;
            // Asking for a different clip unloads the old one at once, even before the new one is
            // ready.
            if (currentVoice != null && !TextUtils.equals(currentVoice.getMusicKey(), localPath)) {
                assetManager.unload(currentVoice.getMusicKey());
            }
            // If the clip is already loaded, the requested state is applied right away under the
            // lock.
            if (assetManager.isLoaded(musicState.musicKey)) {
                Music target = assetManager.get(musicState.musicKey, Music.class);
                // Only a GuguAndroidMusic is adopted, because its music key is what gets unloaded
                // later.
                if (target != currentVoice && target instanceof GuguAndroidMusic) {
                    currentVoice = (GuguAndroidMusic) target;
                }
                if (currentVoice != null) {
                    currentVoice.setLooping(isLoop);
                    // State 0 plays at full volume, 1 pauses and 2 stops. Any other value leaves
                    // the clip as it is.
                    if (musicState.state == 0) {
                        if (musicState.position > 0) {
                            currentVoice.setPosition(musicState.position);
                        } else {
                            currentVoice.setVolume(1f);
                            currentVoice.play();
                        }
                    } else if (musicState.state == 1) {
                        currentVoice.pause();
                    } else if (musicState.state == 2) {
                        currentVoice.stop();
                    }
                }
            } else {
                // Cancels a load still running for an earlier clip, so only one load chain runs at
                // a time.
                if (musicDisposable != null && !musicDisposable.isDisposed()) {
                    musicDisposable.dispose();
                }
                // Uses localPath as it is when remoteUrl is empty. Otherwise it downloads first,
                // then loads as Music, fetches the result, runs on the io scheduler and goes
                // through the asset manager's retry transformer.
                musicDisposable = Observable.just(!TextUtils.isEmpty(remoteUrl))
                        .flatMap(new Function<Boolean, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(Boolean aBoolean) {
                                if (aBoolean) {
                                    // Downloads into the exact local path, so the loaded asset's
                                    // key can be matched against musicState.musicKey.
                                    return RepositoryProvider.providerDownload().download(remoteUrl, new File(localPath))
                                            .map(new Function<File, String>() {
                                                @Override
                                                public String apply(File file) {
                                                    return file.getAbsolutePath();
                                                }
                                            });
                                } else {
                                    return Observable.just(localPath);
                                }
                            }
                        })
                        .flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(final String s) {
                                if (assetManager.isLoaded(s, Music.class)) {
                                    return Observable.just(s);
                                }
                                assetManager.load(s, Music.class);
                                // Polls from time 0 every 100 ms, and take(1) stops at the first
                                // tick where loading is done. For example, a clip ready after 250
                                // ms is passed on at the 300 ms tick.
                                return Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                                        .filter(new Predicate<Long>() {
                                            @Override
                                            public boolean test(Long aLong) {
                                                return assetManager.isLoaded(s, Music.class);
                                            }
                                        })
                                        .take(1)
                                        .map(new Function<Long, String>() {
                                            @Override
                                            public String apply(Long aLong) {
                                                return s;
                                            }
                                        });
                            }
                        })
                        .map(new Function<String, Music>() {
                            @Override
                            public Music apply(String s) {
                                return assetManager.get(s, Music.class);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .compose(assetManager.<Music>retry())
                        .subscribe(new Consumer<Music>() {
                            @Override
                            public void accept(Music music) {
                                // This may run long after the request. It acts only if the loaded
                                // clip is still the latest request, so a slow load of A is ignored
                                // once B has been asked for.
                                synchronized (musicState) {
                                    if (music instanceof GuguAndroidMusic) {
                                        GuguAndroidMusic guguMusic = (GuguAndroidMusic) music;
                                        if (!TextUtils.isEmpty(musicState.musicKey) && TextUtils.equals(musicState.musicKey, guguMusic.getMusicKey())) {
                                            // The previous voice is unloaded only when it is a
                                            // different clip from the one now being bound.
                                            if (currentVoice != null && !TextUtils.equals(currentVoice.getMusicKey(), musicState.musicKey)) {
                                                assetManager.unload(currentVoice.getMusicKey());
                                            }
                                            currentVoice = guguMusic;
                                            currentVoice.setLooping(musicState.isLoop);
                                            // Uses the state as it stands at delivery time, so a
                                            // stopCurrentVoice during loading makes the clip stop
                                            // instead of play.
                                            if (musicState.state == 0) {
                                                if (musicState.position > 0) {
                                                    currentVoice.setPosition(musicState.position);
                                                } else {
                                                    currentVoice.setVolume(1f);
                                                    currentVoice.play();
                                                }
                                            } else if (musicState.state == 1) {
                                                currentVoice.pause();
                                            } else if (musicState.state == 2) {
                                                currentVoice.stop();
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    public void playVoice(MovieVoiceData voiceData) {
        if (assetManager != null && voiceData != null) {
            // A local file takes priority. Passing an empty remote URL skips the download. Server
            // clips are cached under the server public directory and fetched from the fixed server
            // URL. Both kinds play once, without looping.
            if (!TextUtils.isEmpty(voiceData.localUrl)) {
                playVoice(voiceData.localUrl, "", false, 0);
            } else if (!TextUtils.isEmpty(voiceData.musicUrl)) {
                String filePath = FileUtil.getFile(FileUtil.getServerPublicDir(), voiceData.musicUrl).getAbsolutePath();
                playVoice(filePath, QiniuUtil.fixQiniuServerUrl(voiceData.musicUrl), false, 0);
            }
        }
    }

    public void stopCurrentVoice() {
        synchronized (musicState) {
            // Setting state 2 also covers a clip that is still loading, because its callback will
            // see the stop state.
            musicState.state = 2;
            if (currentVoice != null) {
                currentVoice.stop();
            }
        }
    }

    public boolean isPlayVoice() {
        // Reflects only the bound clip, so a clip still downloading or loading does not count as
        // playing.
        return currentVoice != null && currentVoice.isPlaying();
    }
}
