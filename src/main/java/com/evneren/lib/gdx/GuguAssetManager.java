/*
 * Extends the libGDX asset manager so that paths starting with the separator are read from the
 * file system and all others from the bundled assets, and swaps in custom loaders for fonts and
 * music. Sounds, music, textures and fonts are offered as cold RxJava observables. Each one can
 * download a file first, then queues the load, polls isLoaded every 100 ms, reads the asset with
 * get and retries through retry(). Background music is a single track kept in currentMusic. The
 * latest request lives in musicState, whose monitor guards every music change, and disposable
 * tracks the newest pending load. Fonts are stored under a hashed key built from their style, so
 * each style combination is its own asset.
 */
package com.evneren.lib.gdx;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.security.EncryptUtils;
import com.evneren.lib.gdx.assets.loaders.GuguMusicLoader;
import com.evneren.lib.gdx.backends.android.GuguAndroidMusic;
import com.evneren.lib.gdx.backends.android.GuguMusicState;
import com.evneren.lib.gdx.font.FixFontGenerator;
import com.evneren.lib.gdx.font.FixFontGeneratorLoader;
import com.evneren.lib.gdx.font.FixFontLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class GuguAssetManager extends AssetManager {
    /**
     * Reused for every Texture load made through load(String, Class): mipmaps are generated and
     * both filters are Linear.
     */
    private final TextureLoader.TextureParameter parameter;
    /**
     * Holds the latest requested key, loop flag, state and position so that a track that finishes
     * loading later applies the newest request. It is also the lock for all music changes,
     * including the subscriber callback that runs off the caller's thread.
     */
    private final GuguMusicState musicState;
    /**
     * Only ever set to a GuguAndroidMusic instance. Its key is compared with each new request to
     * decide whether the previous track's reference is released.
     */
    private GuguAndroidMusic currentMusic;
    /**
     * Subscription of the newest asynchronous music load started by playMusic. It is disposed when
     * another not-yet-loaded track is requested or in cleanMusic.
     */
    private Disposable disposable;

    public GuguAssetManager() {
        // Absolute paths are read from the file system, everything else from the assets
        super(new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                // For example, "/sdcard/a.ogg" resolves to an absolute handle, while "Fonts/a.png"
                // or a null name falls through to an internal handle.
                if (fileName != null && fileName.startsWith(File.separator)) {
                    return Gdx.files.absolute(fileName);
                } else {
                    return Gdx.files.internal(fileName);
                }
            }
        });
        parameter = new TextureLoader.TextureParameter();
        parameter.genMipMaps = true;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        musicState = new GuguMusicState();
        // Debug builds log the manager's own messages at debug level.
        if (AppUtils.isDebug()) {
            getLogger().setLevel(Application.LOG_DEBUG);
        }
        // These registrations replace the default loaders for these types, and they run in the
        // constructor so that every later load of these types uses them.
        setLoader(FixFontGenerator.class, new FixFontGeneratorLoader(getFileHandleResolver()));
        setLoader(BitmapFont.class, new FixFontLoader(getFileHandleResolver()));
        setLoader(Music.class, new GuguMusicLoader(getFileHandleResolver()));
    }

    @Override
    public <T> void load(String fileName, Class<T> type) {
        // Every two-argument load of a Texture, including the internal ones in loadTexture, picks
        // up the shared mipmap/Linear parameter. Other types get a null parameter, which leaves
        // the loader's defaults in place.
        if (type == Texture.class) {
            load(fileName, Texture.class, parameter);
        } else {
            load(fileName, type, null);
        }
    }

    @Override
    public synchronized void unload(String fileName) {
        // Only fully loaded names are released here, so a name that is still queued is left alone.
        // That is why the cancel path in playMusic calls super.unload directly. Each libGDX unload
        // drops one reference, and the asset is disposed when the count reaches zero.
        if (isLoaded(fileName)) {
            super.unload(fileName);
        }
    }

    @Override
    public void dispose() {
        // Music is released first, so the current track's reference is dropped and any pending
        // load subscription is disposed before the base class clears everything.
        cleanMusic();
        super.dispose();
    }

    /**
     * Nothing runs until the observable is subscribed. With a non-empty remoteUrl the file is
     * downloaded to filePath and its absolute path becomes the asset key; otherwise filePath is
     * used as given and the resolver decides where it is read from.
     */
    public Observable<Sound> loadSound(final String filePath, @Nullable final String remoteUrl) {
        return Observable.just(!TextUtils.isEmpty(remoteUrl))
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull Boolean hasServer) throws Exception {
                        if (hasServer) {
                            File file = new File(filePath);
                            return RepositoryProvider.providerDownload()
                                    .download(remoteUrl, file)
                                    .map(new Function<File, String>() {
                                        @Override
                                        public String apply(@NonNull File file) throws Exception {
                                            return file.getAbsolutePath();
                                        }
                                    });
                        }
                        return Observable.just(filePath);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull final String path) {
                        // Each subscription queues the load again. In libGDX, loading a name that
                        // is already loaded adds a reference, so each emitted Sound should be
                        // matched by one unload.
                        load(path, Sound.class);
                        // The first check happens immediately and later ones every 100 ms, and
                        // take(1) stops polling at the first success. The poll only observes the
                        // queue; it does not advance loading itself. If the asset never reports
                        // loaded, polling goes on until the subscription is disposed.
                        return Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                                .filter(new Predicate<Long>() {
                                    @Override
                                    public boolean test(@NonNull Long aLong) throws Exception {
                                        return isLoaded(path, Sound.class);
                                    }
                                })
                                .take(1)
                                .map(new Function<Long, String>() {
                                    @Override
                                    public String apply(@NonNull Long aLong) throws Exception {
                                        return path;
                                    }
                                });
                    }
                })
                .map(new Function<String, Sound>() {
                    @Override
                    public Sound apply(@NonNull String path) throws Exception {
                        return get(path, Sound.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(this.<Sound>retry());
    }

    /**
     * Same sequence as loadSound, for Music, which is loaded through the GuguMusicLoader
     * registered in the constructor.
     */
    public Observable<Music> loadMusic(final String filePath, @Nullable final String remoteUrl) {
        return Observable.just(!TextUtils.isEmpty(remoteUrl))
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull Boolean hasServer) throws Exception {
                        if (hasServer) {
                            File file = new File(filePath);
                            return RepositoryProvider.providerDownload()
                                    .download(remoteUrl, file)
                                    .map(new Function<File, String>() {
                                        @Override
                                        public String apply(@NonNull File file) throws Exception {
                                            return file.getAbsolutePath();
                                        }
                                    });
                        }
                        return Observable.just(filePath);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull final String path) {
                        // Unlike playMusic, this path does not check for an existing load, so each
                        // subscription adds a reference.
                        load(path, Music.class);
                        return Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                                .filter(new Predicate<Long>() {
                                    @Override
                                    public boolean test(@NonNull Long aLong) throws Exception {
                                        return isLoaded(path, Music.class);
                                    }
                                })
                                .take(1)
                                .map(new Function<Long, String>() {
                                    @Override
                                    public String apply(@NonNull Long aLong) throws Exception {
                                        return path;
                                    }
                                });
                    }
                })
                .map(new Function<String, Music>() {
                    @Override
                    public Music apply(@NonNull String path) throws Exception {
                        return get(path, Music.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(this.<Music>retry());
    }

    /**
     * State 1 loads the track and leaves it paused instead of starting it. continuePlayMusic later
     * switches the stored state to play.
     */
    public void prepareMusic(final String filePath, final @Nullable String remoteUrl, final boolean isLoop) {
        playMusic(filePath, remoteUrl, isLoop, 1);
    }

    public void playMusic(final String filePath, final @Nullable String remoteUrl, final boolean isLoop) {
        // State 0 starts playback as soon as the track is available.
        playMusic(filePath, remoteUrl, isLoop, 0);
    }

    // state: 0 = play, 1 = pause, 2 = stop
    private void playMusic(final String filePath, final @Nullable String remoteUrl, final boolean isLoop, int state) {
        // The whole request is recorded before anything else, so a load that is already under way
        // and finishes later sees these values. Position is reset to 0, so a new request starts
        // from the beginning unless setMusicPosition is called afterwards.
        synchronized (musicState) {
            musicState.musicKey = filePath;
            musicState.isLoop = isLoop;
            musicState.state = state;
            musicState.position = 0;
            // Switching tracks drops the old track's reference right away: with current key
            // "a.mp3" and a request for "b.mp3", "a.mp3" is unloaded. Asking for the same key
            // keeps it. currentMusic itself is only replaced further down.
            if (currentMusic != null && !TextUtils.equals(currentMusic.getMusicKey(), filePath)) {
                unload(currentMusic.getMusicKey());
            }
            // The synchronous branch only applies when filePath is already a loaded key; in that
            // case no download or polling happens.
            if (isLoaded(musicState.musicKey)) {
                Music music = get(musicState.musicKey, Music.class);
                if (music != currentMusic) {
                    // If the loaded asset is not a GuguAndroidMusic, currentMusic keeps its
                    // previous value.
                    if (music instanceof GuguAndroidMusic) {
                        currentMusic = (GuguAndroidMusic) music;
                    }
                }
                if (currentMusic != null) {
                    currentMusic.setLooping(isLoop);
                    // Dispatch on the stored state: 0 plays or seeks, 1 pauses, 2 stops. Any other
                    // value only updates looping.
                    if (musicState.state == 0) {
                        if (musicState.position > 0) {
                            currentMusic.setPosition(musicState.position);
                        } else {
                            currentMusic.play();
                        }
                    } else if (musicState.state == 1) {
                        currentMusic.pause();
                    } else if (musicState.state == 2) {
                        currentMusic.stop();
                    }
                }
            } else {
                // Cancelling the earlier pending load leaves only the newest request running; a load
                // already queued in the manager gives its reference back then.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                // Same download, load and poll steps as loadMusic, with an early exit for already
                // loaded tracks and a cleanup step on cancel. The subscription is stored so the
                // next request or cleanMusic can cancel it.
                disposable = Observable.just(!TextUtils.isEmpty(remoteUrl))
                        .flatMap(new Function<Boolean, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(@NonNull Boolean hasServer) throws Exception {
                                if (hasServer) {
                                    File file = new File(filePath);
                                    return RepositoryProvider.providerDownload()
                                            .download(remoteUrl, file)
                                            .map(new Function<File, String>() {
                                                @Override
                                                public String apply(@NonNull File file) throws Exception {
                                                    return file.getAbsolutePath();
                                                }
                                            });
                                }
                                return Observable.just(filePath);
                            }
                        })
                        .flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(@NonNull final String path) {
                                // A track that was loaded in the meantime is emitted at once
                                // without taking another reference.
                                if (isLoaded(path, Music.class)) {
                                    return Observable.just(path);
                                }
                                // Takes the reference that the cleanup step below or a
                                // stale-arrival unload gives back.
                                load(path, Music.class);
                                return Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                                        .filter(new Predicate<Long>() {
                                            @Override
                                            public boolean test(@NonNull Long aLong) throws Exception {
                                                return isLoaded(path, Music.class);
                                            }
                                        })
                                        .take(1)
                                        .map(new Function<Long, String>() {
                                            @Override
                                            public String apply(@NonNull Long aLong) throws Exception {
                                                return path;
                                            }
                                        })
                                        .doOnDispose(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                // A request replaced before its music arrived gives
                                                // back the reference its load took, unless that
                                                // asset is the current music.
                                                if (currentMusic == null || !TextUtils.equals(currentMusic.getMusicKey(), path)) {
                                                    // super.unload skips the isLoaded guard in the
                                                    // override, so a load that is still queued is
                                                    // released too.
                                                    GuguAssetManager.super.unload(path);
                                                }
                                            }
                                        });
                            }
                        })
                        .map(new Function<String, Music>() {
                            @Override
                            public Music apply(@NonNull String path) throws Exception {
                                return get(path, Music.class);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .compose(GuguAssetManager.this.<Music>retry())
                        .subscribe(new Consumer<Music>() {
                            @Override
                            public void accept(@NonNull Music music) throws Exception {
                                // Runs on a computation thread, so it takes the same lock as the
                                // public music methods before reading musicState or touching
                                // currentMusic.
                                synchronized (musicState) {
                                    if (music instanceof GuguAndroidMusic) {
                                        GuguAndroidMusic androidMusic = (GuguAndroidMusic) music;
                                        // Ignore music that finished loading after another track was requested
                                        if (!TextUtils.isEmpty(musicState.musicKey)
                                                && TextUtils.equals(musicState.musicKey, androidMusic.getMusicKey())) {
                                            // A track requested earlier that is still bound is
                                            // released, so only one track keeps a reference.
                                            if (currentMusic != null && !TextUtils.equals(currentMusic.getMusicKey(), musicState.musicKey)) {
                                                unload(currentMusic.getMusicKey());
                                            }
                                            currentMusic = androidMusic;
                                            currentMusic.setLooping(musicState.isLoop);
                                            // The stored position can be non-zero here because
                                            // setMusicPosition may have been called while the
                                            // track was loading. For example,
                                            // setMusicPosition(12.5f) during the download makes
                                            // the arrived track seek to 12.5 instead of calling
                                            // play().
                                            if (musicState.state == 0) {
                                                if (musicState.position > 0) {
                                                    currentMusic.setPosition(musicState.position);
                                                } else {
                                                    currentMusic.play();
                                                }
                                            } else if (musicState.state == 1) {
                                                currentMusic.pause();
                                            } else if (musicState.state == 2) {
                                                currentMusic.stop();
                                            }
                                        } else {
                                            // A track that arrives for an outdated request gives
                                            // back the reference its load took.
                                            unload(androidMusic.getMusicKey());
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Clearing the key means any load that arrives late fails the key check in the subscriber and
     * is unloaded.
     */
    public void cleanMusic() {
        synchronized (musicState) {
            musicState.musicKey = null;
            musicState.position = 0;
            if (currentMusic != null) {
                // A track that is already disposed or has no key is not unloaded again.
                if (!TextUtils.isEmpty(currentMusic.getMusicKey()) && !currentMusic.isDispose()) {
                    unload(currentMusic.getMusicKey());
                }
            }
            // currentMusic is nulled before the pending subscription is disposed. The cleanup step
            // therefore sees no current track and releases the queued load through super.unload.
            currentMusic = null;
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * Only the bound track is resumed. A track that is still loading starts when it arrives
     * because of the stored state.
     */
    public void continuePlayMusic() {
        synchronized (musicState) {
            // Stored so a track still loading plays when it arrives.
            musicState.state = 0;
            if (currentMusic != null) {
                currentMusic.play();
            }
        }
    }

    /**
     * Returns false while no track is bound, including while a requested track is still
     * downloading or loading.
     */
    public boolean isPlayingMusic() {
        return currentMusic != null && currentMusic.isPlaying();
    }

    /**
     * Returns 0 when no track is bound.
     */
    public float getMusicPosition() {
        if (currentMusic != null) {
            return currentMusic.getPosition();
        }
        return 0;
    }

    /**
     * The value is stored so a track that is still loading seeks to it on arrival. playMusic
     * resets it to 0, so set it after requesting the track.
     */
    public void setMusicPosition(float position) {
        synchronized (musicState) {
            musicState.position = position;
            if (currentMusic != null) {
                currentMusic.setPosition(position);
            }
        }
    }

    /**
     * Volume is not stored in musicState; it only affects the track bound right now.
     */
    public void setMusicVolume(float volume) {
        if (currentMusic != null) {
            currentMusic.setVolume(volume);
        }
    }

    /**
     * Returns 0 when no track is bound.
     */
    public float getMusicDuration() {
        if (currentMusic != null) {
            return currentMusic.getDuration();
        }
        return 0;
    }

    public void pauseMusic() {
        synchronized (musicState) {
            // Stored so a track that is still loading arrives paused.
            musicState.state = 1;

            if (currentMusic != null) {
                currentMusic.pause();
            }
        }
    }

    public void stopMusic() {
        synchronized (musicState) {
            // Stored so a track that is still loading arrives stopped.
            musicState.state = 2;

            if (currentMusic != null) {
                currentMusic.stop();
            }
        }
    }

    /**
     * Uses the two-argument load, so the texture gets the shared mipmap/Linear parameter. Each
     * subscription queues one more reference.
     */
    public Observable<Texture> loadTexture(final String filePath, @Nullable final String remoteUrl) {
        return Observable.just(!TextUtils.isEmpty(remoteUrl))
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull Boolean hasServer) throws Exception {
                        if (hasServer) {
                            File file = new File(filePath);
                            return RepositoryProvider.providerDownload()
                                    .download(remoteUrl, file)
                                    .map(new Function<File, String>() {
                                        @Override
                                        public String apply(@NonNull File file) throws Exception {
                                            return file.getAbsolutePath();
                                        }
                                    });
                        }
                        return Observable.just(filePath);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull final String path) {
                        load(path, Texture.class);
                        return Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                                .filter(new Predicate<Long>() {
                                    @Override
                                    public boolean test(@NonNull Long aLong) throws Exception {
                                        return isLoaded(path, Texture.class);
                                    }
                                })
                                .take(1)
                                .map(new Function<Long, String>() {
                                    @Override
                                    public String apply(@NonNull Long aLong) throws Exception {
                                        return path;
                                    }
                                });
                    }
                })
                .map(new Function<String, Texture>() {
                    @Override
                    public Texture apply(@NonNull String path) throws Exception {
                        return get(path, Texture.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(this.<Texture>retry());
    }

    /**
     * No remote URL is given, so nothing is downloaded and filePath is loaded as given.
     */
    public Observable<Texture> loadTexture(final String filePath) {
        return loadTexture(filePath, null);
    }

    /**
     * Any empty or "default" (case-insensitive) URL maps to the bundled font file.
     */
    public Observable<BitmapFont> loadDefaultFont() {
        return loadFont("default");
    }

    public Observable<BitmapFont> loadFont(@Nullable final String fontUrl) {
        // No colour, border or shadow, so the key is built from the URL alone.
        return loadFont(fontUrl, null, 0, null, 0, 0, null);
    }

    public Observable<BitmapFont> loadFont(@Nullable final String fontUrl,
                                           @Nullable final String fontColor,
                                           final int borderSize,
                                           @Nullable final String borderColor,
                                           final int shadowX, final int shadowY,
                                           @Nullable final String shadowColor) {
        return Observable
                .just(TextUtils.isEmpty(fontUrl) || "default".equalsIgnoreCase(fontUrl))
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull Boolean isDefault) throws Exception {
                        if (isDefault) {
                            // The bundled font is unzipped from the assets into the local fonts
                            // directory on first use. Later calls find the file and skip the
                            // unzip. Either way the emitted path is this expected file's absolute
                            // path.
                            File file = FileUtil.getFile(FileUtil.getLocalFontsDir(), "wqy-microhei.ttf");
                            if (file.exists() && file.isFile()) {
                                return Observable.just(file.getAbsolutePath());
                            } else {
                                return Observable.just(file)
                                        .doOnNext(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) throws Exception {
                                                FileUtils.unZip(AppUtils.getApplication().getAssets().open("Fonts/wqy-microhei.zip"), FileUtil.getLocalFontsDir());
                                            }
                                        }).map(new Function<File, String>() {
                                            @Override
                                            public String apply(@NonNull File file) throws Exception {
                                                return file.getAbsolutePath();
                                            }
                                        });
                            }
                        } else if (fontUrl.startsWith("http")) {
                            final File file = CreationUtil.getFontFile(fontUrl);
                            return RepositoryProvider.providerDownload()
                                    .download(fontUrl, file)
                                    .map(new Function<File, String>() {
                                        @Override
                                        public String apply(@NonNull File file1) throws Exception {
                                            return file.getAbsolutePath();
                                        }
                                    });
                        } else {
                            // Any other value is treated as a path and handed to the resolver as
                            // is.
                            return Observable.just(fontUrl);
                        }
                    }
                })
                .map(new Function<String, FixFontLoader.FixFontLoaderParameter>() {
                    @Override
                    public FixFontLoader.FixFontLoaderParameter apply(@NonNull String fontFileName) throws Exception {
                        FixFontLoader.FixFontLoaderParameter parameter = new FixFontLoader.FixFontLoaderParameter();
                        // The same hashed key is passed to load below, so the font is stored and
                        // looked up under its style key rather than its file name.
                        parameter.assetKey = getFontKey(fontUrl, fontColor, borderSize, borderColor, shadowX, shadowY, shadowColor);
                        parameter.fontFileName = fontFileName;
                        // Size 100, flip, incremental and the Linear mipmap settings are the same
                        // for every font. Only colour, border and shadow vary.
                        parameter.fontParameters.characters = "";
                        parameter.fontParameters.flip = true;
                        parameter.fontParameters.incremental = true;
                        parameter.fontParameters.size = 100;
                        parameter.fontParameters.genMipMaps = true;
                        parameter.fontParameters.minFilter = Texture.TextureFilter.Linear;
                        parameter.fontParameters.magFilter = Texture.TextureFilter.Linear;
                        // Colour is applied only together with a border or shadow, matching
                        // getFontKey, so the parameters and the key stay in step. A shadow needs
                        // both offsets non-zero: shadowX 2 with shadowY 0 gives no shadow and no
                        // shadow part in the key.
                        if ((borderSize > 0 && !TextUtils.isEmpty(borderColor)) || (shadowX != 0 && shadowY != 0 && !TextUtils.isEmpty(shadowColor))) {
                            if (!TextUtils.isEmpty(fontColor)) {
                                // Color.valueOf parses a hex string such as "ff0000ff".
                                parameter.fontParameters.color = Color.valueOf(fontColor);
                            }
                            if (borderSize > 0 && !TextUtils.isEmpty(borderColor)) {
                                parameter.fontParameters.borderWidth = borderSize;
                                parameter.fontParameters.borderColor = Color.valueOf(borderColor);
                            }
                            if (shadowX != 0 && shadowY != 0 && !TextUtils.isEmpty(shadowColor)) {
                                parameter.fontParameters.shadowColor = Color.valueOf(shadowColor);
                                parameter.fontParameters.shadowOffsetX = shadowX;
                                parameter.fontParameters.shadowOffsetY = shadowY;
                            }
                        }
                        return parameter;
                    }
                })
                .flatMap(new Function<FixFontLoader.FixFontLoaderParameter, ObservableSource<BitmapFont>>() {
                    @Override
                    public ObservableSource<BitmapFont> apply(@NonNull final FixFontLoader.FixFontLoaderParameter parameter) {
                        final String fontKey = parameter.assetKey;
                        // Uses the three-argument load with the built parameter, so the Texture
                        // default in the two-argument override is not involved.
                        load(fontKey, BitmapFont.class, parameter);
                        return Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                                .filter(new Predicate<Long>() {
                                    @Override
                                    public boolean test(@NonNull Long aLong) throws Exception {
                                        return isLoaded(fontKey, BitmapFont.class);
                                    }
                                })
                                .take(1)
                                .map(new Function<Long, BitmapFont>() {
                                    @Override
                                    public BitmapFont apply(@NonNull Long aLong) throws Exception {
                                        return get(fontKey, BitmapFont.class);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(this.<BitmapFont>retry());
    }

    public void unloadFont(BitmapFont bitmapFont) {
        // Fonts whose data is not FixBitmapFontData, or whose key is empty, are ignored.
        if (bitmapFont != null && bitmapFont.getData() != null && bitmapFont.getData() instanceof FixFontGenerator.FixBitmapFontData) {
            String assetKey = ((FixFontGenerator.FixBitmapFontData) bitmapFont.getData()).assetKey;
            if (!TextUtils.isEmpty(assetKey)) {
                unload(assetKey);
            }
        }
    }

    public boolean isLoadedDefaultFont() {
        // Checks only the plain default key; a styled default font is stored under a different
        // key.
        return isLoaded(getFontKey("default"), BitmapFont.class);
    }

    @Nullable
    public BitmapFontCache newDefaultBitmapFontCache() {
        // Returns a new cache on each call, or null until the default font has loaded.
        if (isLoadedDefaultFont()) {
            return get(getFontKey("default"), BitmapFont.class).newFontCache();
        } else {
            return null;
        }
    }

    private String getFontKey(String fontUrl) {
        return getFontKey(fontUrl, null, 0, null, 0, 0, null);
    }

    /**
     * Builds the key that loadFont stores fonts under and unloadFont releases.
     */
    public String getFontKey(@Nullable String fontUrl,
                             @Nullable String fontColor,
                             int borderSize,
                             @Nullable String borderColor,
                             int shadowX, int shadowY,
                             @Nullable String shadowColor) {
        StringBuilder sb = new StringBuilder();
        // A null, empty or any-case "default" URL all produce the same key.
        if (!TextUtils.isEmpty(fontUrl) && !"default".equalsIgnoreCase(fontUrl)) {
            sb.append(fontUrl);
        } else {
            sb.append("default");
        }
        // Without a usable border or shadow, fontColor is ignored. So loadFont(url, "ff0000ff", 0,
        // null, 0, 0, null) shares its key with the plain url.
        if ((borderSize > 0 && !TextUtils.isEmpty(borderColor)) || (shadowX != 0 && shadowY != 0 && !TextUtils.isEmpty(shadowColor))) {
            sb.append("_color_");
            if (TextUtils.isEmpty(fontColor)) {
                // An empty colour is written as libGDX's white hex, "ffffffff". A border of 2 in
                // "000000ff" on the default font then gives
                // "default_color_ffffffff_borderWidth_2_borderColor_000000ff" before hashing.
                sb.append(Color.WHITE.toString());
            } else {
                sb.append(fontColor);
            }
            if (borderSize > 0 && !TextUtils.isEmpty(borderColor)) {
                sb.append("_borderWidth_");
                sb.append(borderSize);
                sb.append("_borderColor_");
                sb.append(borderColor);
            }
            if (shadowX != 0 && shadowY != 0 && !TextUtils.isEmpty(shadowColor)) {
                sb.append("_shadowX_");
                sb.append(shadowX);
                sb.append("_shadowY_");
                sb.append(shadowY);
                sb.append("_shadowColor_");
                sb.append(shadowColor);
            }
        }
        // The MD5 of the built string is prefixed with "font_".
        return "font_" + EncryptUtils.md5(sb.toString());
    }

    // Retries up to two times, waiting 5 and then 10 seconds
    public <T> ObservableTransformer<T, T> retry() {
        // The retryWhen handler is built once per subscription, so each chain gets its own range
        // counter.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Subscribers never get onError from the retried chain. Each error is logged and
                // paired with the next number from range(1, 3). The third error gets no timer, so
                // the handler sequence ends and the stream completes without a value.
                return upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(@NonNull Observable<Throwable> throwableObservable) throws Exception {
                        return throwableObservable
                                .zipWith(Observable.range(1, 3), new BiFunction<Throwable, Integer, Integer>() {
                                    @Override
                                    public Integer apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                                        // Every failure is logged, including the last one, which
                                        // triggers no further attempt.
                                        LogUtils.e(throwable);
                                        return integer;
                                    }
                                })
                                .flatMap(new Function<Integer, ObservableSource<Long>>() {
                                    @Override
                                    public ObservableSource<Long> apply(@NonNull Integer integer) throws Exception {
                                        // Attempt number 1 waits 5 s and attempt number 2 waits 10
                                        // s. Number 3 returns empty so no more retries happen.
                                        if (integer > 2) {
                                            return Observable.<Long>empty();
                                        }
                                        // When the timer fires, the whole upstream is
                                        // resubscribed, which repeats the download and the load
                                        // call.
                                        return Observable.timer(integer * 5, TimeUnit.SECONDS);
                                    }
                                });
                    }
                });
            }
        };
    }
}
