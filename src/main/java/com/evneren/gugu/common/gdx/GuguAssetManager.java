/*
 * Extends the libGDX asset manager with its own path resolution, default texture settings and
 * custom font and music loaders. It adds RxJava wrappers that download a remote file when a URL is
 * given, queue it, poll every 100 ms until it is loaded, emit it, and retry on failure. Queued
 * loads only advance when update() is called, which GuguGame.render does every frame, so these
 * observables finish only while the game renders. One current music track is also kept here.
 * musicState holds the last requested key, loop flag, state and position under its own lock, and
 * each late async result is checked against it before it can replace currentMusic.
 */
package com.evneren.gugu.common.gdx;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.utils.Logger;
import com.evneren.gugu.common.gdx.assets.loaders.GuguMusicLoader;
import com.evneren.gugu.common.gdx.backends.android.GuguAndroidMusic;
import com.evneren.gugu.common.gdx.backends.android.GuguMusicState;
import com.evneren.gugu.common.gdx.font.FixFontGenerator;
import com.evneren.gugu.common.gdx.font.FixFontGeneratorLoader;
import com.evneren.gugu.common.gdx.font.FixFontLoader;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.security.EncryptUtils;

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
     * Shared by every Texture queued through the two-argument load: mipmaps plus linear min and
     * mag filters.
     */
    private final TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();

    //music优化
    private GuguAndroidMusic currentMusic;
    /**
     * Serves as the lock for all music changes and records the last request (key, loop, state 0
     * play, 1 pause, 2 stop, and position), so an async load can apply what was asked after it
     * started.
     */
    private final GuguMusicState musicState = new GuguMusicState();
    /**
     * Subscription of the newest pending music load; each playMusic call whose file is not loaded
     * yet disposes it and replaces it.
     */
    private Disposable musicDisposable;

    public GuguAssetManager() {
        super(new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                // A name starting with the separator, e.g. "/sdcard/a.mp3", is read as an absolute
                // path; anything else, e.g. "Fonts/x.ttf", and a null name are read from the app's
                // internal assets.
                if (fileName != null && fileName.startsWith(File.separator)) {
                    return Gdx.files.absolute(fileName);
                } else {
                    return Gdx.files.internal(fileName);
                }
            }
        });

        parameter.genMipMaps = true;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        if (AppUtils.isDebug()) {
            getLogger().setLevel(Logger.DEBUG);
        }

        // Fonts and music go through the project's own loaders, so BitmapFont and Music assets are
        // built by FixFontLoader and GuguMusicLoader instead of the stock loaders.
        setLoader(FixFontGenerator.class, new FixFontGeneratorLoader(getFileHandleResolver()));
        setLoader(BitmapFont.class, new FixFontLoader(getFileHandleResolver()));
        setLoader(Music.class, new GuguMusicLoader(getFileHandleResolver()));
    }

    @Override
    public <T> void load(String fileName, Class<T> type) {
        // Only textures get the shared parameter; every other type loads with its loader's
        // defaults.
        if (type == Texture.class) {
            load(fileName, type, parameter);
        } else {
            load(fileName, type, null);
        }
    }

    @Override
    public synchronized void unload(String fileName) {
        // The base unload throws for names it doesn't know, and this check skips them. It also
        // skips assets that are still queued and not finished, which is why the pending-music
        // cleanup below calls the base method directly.
        if (isLoaded(fileName)) {
            super.unload(fileName);
        }
    }

    /**
     * Emits the Sound once it is loaded. When a URL is given, it is first downloaded to filePath;
     * otherwise filePath is used as is. Each call adds one reference in the manager, so each
     * success needs a matching unload.
     */
    public Observable<Sound> loadSound(final String filePath, @Nullable final String remoteUrl) {
        return Observable.just(!TextUtils.isEmpty(remoteUrl)).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Boolean isRemote) throws Exception {
                return isRemote ?
                        RepositoryProvider.providerDownload()
                                .download(remoteUrl, new File(filePath)).map(new Function<File, String>() {
                            @Override
                            public String apply(File file) throws Exception {
                                return file.getAbsolutePath();
                            }
                        }) :
                        Observable.just(filePath);
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final String filePath) throws Exception {
                load(filePath, Sound.class);

                // Polls at once and then every 100 ms; take(1) ends the poll at the first tick
                // where the manager, driven by update(), reports the asset loaded.
                return Observable.interval(0, 100, TimeUnit.MILLISECONDS).filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return isLoaded(filePath, Sound.class);
                    }
                }).take(1).map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        return filePath;
                    }
                });
            }
        }).map(new Function<String, Sound>() {
            // get only reads the finished asset. subscribeOn below runs the download and the
            // polling on the io scheduler, and retry() resubscribes the whole chain, download
            // included, after an error.
            @Override
            public Sound apply(String s) throws Exception {
                return get(s, Sound.class);
            }
        }).subscribeOn(Schedulers.io()).compose(this.<Sound>retry());
    }

    /**
     * Same flow as loadSound but for Music. Playback is not started here, and the caller owns the
     * added reference.
     */
    public Observable<Music> loadMusic(final String filePath, @Nullable final String remoteUrl) {
        return Observable.just(!TextUtils.isEmpty(remoteUrl)).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Boolean isRemote) throws Exception {
                return isRemote ?
                        RepositoryProvider.providerDownload()
                                .download(remoteUrl, new File(filePath)).map(new Function<File, String>() {
                            @Override
                            public String apply(File file) throws Exception {
                                return file.getAbsolutePath();
                            }
                        }) :
                        Observable.just(filePath);
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final String filePath) throws Exception {
                load(filePath, Music.class);

                return Observable.interval(0, 100, TimeUnit.MILLISECONDS).filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return isLoaded(filePath, Music.class);
                    }
                }).take(1).map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        return filePath;
                    }
                });
            }
        }).map(new Function<String, Music>() {
            @Override
            public Music apply(String s) throws Exception {
                return get(s, Music.class);
            }
        }).subscribeOn(Schedulers.io()).compose(this.<Music>retry());
    }

    //播放音乐
    public void prepareMusic(final String filePath, @Nullable final String remoteUrl, final boolean isLoop) {
        // State 1 loads the track and then pauses it, so it is ready without sounding.
        playMusic(filePath, remoteUrl, isLoop, 1);
    }

    public void playMusic(final String filePath, @Nullable final String remoteUrl, final boolean isLoop) {
        // State 0 starts playback as soon as the track is loaded.
        playMusic(filePath, remoteUrl, isLoop, 0);
    }

    /**
     * Records the request in musicState, then either acts at once when the file is already loaded
     * or starts an async load whose result is applied only if this is still the latest request.
     */
    private void playMusic(final String filePath, @Nullable final String remoteUrl, final boolean isLoop, final int state) {
        synchronized (musicState) {
            musicState.musicKey = filePath;
            musicState.isLoop = isLoop;
            musicState.state = state;
            // The position resets, so a fresh request plays from the start unless setMusicPosition
            // is called before the async result arrives.
            musicState.position = 0;

            // Switching files drops the old track's reference before the new one is fetched;
            // asking for the same file keeps it.
            if (currentMusic != null && !TextUtils.equals(currentMusic.getMusicKey(), filePath)) {
                unload(currentMusic.getMusicKey());
            }
            if (isLoaded(musicState.musicKey)) {
                // get adds no reference, so a track that another caller already loaded is shared,
                // not loaded again.
                Music music = get(musicState.musicKey, Music.class);
                if (music != currentMusic && music instanceof GuguAndroidMusic) {
                    currentMusic = (GuguAndroidMusic) music;
                }
                if (currentMusic != null) {
                    currentMusic.setLooping(isLoop);

                    // With position just reset to 0, state 0 on this path always reaches play().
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
                // Only the newest request may deliver a Music. A load already queued in the
                // manager gives its reference back when its request is disposed.
                if (musicDisposable != null && !musicDisposable.isDisposed()) {
                    musicDisposable.dispose();
                }
                musicDisposable = Observable.just(!TextUtils.isEmpty(remoteUrl)).flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean isRemote) throws Exception {
                        return isRemote ?
                                RepositoryProvider.providerDownload()
                                        .download(remoteUrl, new File(filePath)).map(new Function<File, String>() {
                                    @Override
                                    public String apply(File file) throws Exception {
                                        return file.getAbsolutePath();
                                    }
                                }) :
                                Observable.just(filePath);
                    }
                }).flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final String filePath) throws Exception {

                        // Skipping load when the file is already loaded avoids a second reference
                        // that nothing here would release.
                        if (isLoaded(filePath, Music.class)) {
                            return Observable.just(filePath);
                        }

                        load(filePath, Music.class);

                        return Observable.interval(0, 100, TimeUnit.MILLISECONDS).filter(new Predicate<Long>() {
                            @Override
                            public boolean test(Long aLong) throws Exception {
                                return isLoaded(filePath, Music.class);
                            }
                        }).take(1).map(new Function<Long, String>() {
                            @Override
                            public String apply(Long aLong) throws Exception {
                                return filePath;
                            }
                        }).doOnDispose(new Action() {
                            @Override
                            public void run() throws Exception {
                                // A request replaced before its music arrived gives back the
                                // reference its load took, unless that asset is the current music.
                                if (currentMusic == null || !TextUtils.equals(currentMusic.getMusicKey(), filePath)) {
                                    GuguAssetManager.super.unload(filePath);
                                }
                            }
                        });
                    }
                }).map(new Function<String, Music>() {
                    // The subscriber below runs on an io thread but takes the musicState lock. It
                    // therefore cannot interleave with playMusic, cleanMusic or the control
                    // methods.
                    @Override
                    public Music apply(String s) throws Exception {
                        return get(s, Music.class);
                    }
                }).subscribeOn(Schedulers.io()).compose(this.<Music>retry()).subscribe(new Consumer<Music>() {
                    @Override
                    public void accept(Music music) throws Exception {
                        synchronized (musicState) {
                            if (music instanceof GuguAndroidMusic) {
                                GuguAndroidMusic loadedMusic = (GuguAndroidMusic) music;
                                // The result is applied only while the requested key still
                                // matches. A later playMusic for another file, or cleanMusic
                                // (which nulls the key), makes this late result be unloaded.
                                if (!TextUtils.isEmpty(musicState.musicKey) && TextUtils.equals(musicState.musicKey, loadedMusic.getMusicKey())) {
                                    // A different track still held as current gives up its
                                    // reference before it is replaced.
                                    if (currentMusic != null && !TextUtils.equals(currentMusic.getMusicKey(), musicState.musicKey)) {
                                        unload(currentMusic.getMusicKey());
                                    }

                                    currentMusic = loadedMusic;
                                    currentMusic.setLooping(musicState.isLoop);

                                    // Applies whatever was asked last: a position set meanwhile
                                    // seeks instead of calling play(), and a pause or stop
                                    // requested during the load takes effect here.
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
                                    // A late result for a superseded or cleared key gives back the
                                    // reference its load took.
                                    unload(loadedMusic.getMusicKey());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the requested key so that any in-flight result is unloaded on arrival. It also
     * releases the current track when that track has a key and its isDispose() returns false.
     */
    public void cleanMusic() {
        synchronized (musicState) {
            musicState.musicKey = null;
            musicState.position = 0;
            if (currentMusic != null && !TextUtils.isEmpty(currentMusic.getMusicKey()) && !currentMusic.isDispose()) {
                unload(currentMusic.getMusicKey());
            }
            currentMusic = null;
        }
    }

    public void continuePlayMusic() {
        synchronized (musicState) {
            // Stored so a load still in flight ends playing.
            musicState.state = 0;
            if (currentMusic != null) {
                currentMusic.play();
            }
        }
    }

    /**
     * Reads currentMusic without the lock and returns false when no track is current.
     */
    public boolean isPlayingMusic() {
        return currentMusic != null && currentMusic.isPlaying();
    }

    /**
     * Returns 0 when no track is current; getMusicDuration below does the same.
     */
    public float getMusicPosition() {
        return currentMusic != null ? currentMusic.getPosition() : 0;
    }

    /**
     * The stored position is read by an in-flight load, which seeks instead of calling play() when
     * the position is above 0.
     */
    public void setMusicPosition(final float position) {
        synchronized (musicState) {
            musicState.position = position;
            if (currentMusic != null) {
                currentMusic.setPosition(position);
            }
        }
    }

    public float getMusicDuration() {
        return currentMusic != null ? currentMusic.getDuration() : 0;
    }

    public void pauseMusic() {
        synchronized (musicState) {
            // Stored as state 1 so a load still in flight pauses on arrival; stopMusic stores
            // state 2 in the same way.
            musicState.state = 1;
            if (currentMusic != null) {
                currentMusic.pause();
            }
        }
    }

    public void stopMusic() {
        synchronized (musicState) {
            musicState.state = 2;
            if (currentMusic != null) {
                currentMusic.stop();
            }
        }
    }

    //加载图片

    public Observable<Texture> loadTexture(final String filePath, @Nullable final String remoteUrl) {
        // Same download, queue and poll flow as loadSound. The two-argument load applies the
        // shared mipmap and linear filter parameter.
        return Observable.just(!TextUtils.isEmpty(remoteUrl)).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Boolean isRemote) throws Exception {
                return isRemote ?
                        RepositoryProvider.providerDownload()
                                .download(remoteUrl, new File(filePath)).map(new Function<File, String>() {
                            @Override
                            public String apply(File file) throws Exception {
                                return file.getAbsolutePath();
                            }
                        }) :
                        Observable.just(filePath);
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final String filePath) throws Exception {
                load(filePath, Texture.class);

                return Observable.interval(0, 100, TimeUnit.MILLISECONDS).filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return isLoaded(filePath, Texture.class);
                    }
                }).take(1).map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        return filePath;
                    }
                });
            }
        }).map(new Function<String, Texture>() {
            @Override
            public Texture apply(String filePath) throws Exception {
                return get(filePath, Texture.class);
            }
        }).subscribeOn(Schedulers.io()).compose(this.<Texture>retry());
    }

    /**
     * Local-only form: the null URL skips the download.
     */
    public Observable<Texture> loadTexture(final String path) {
        return loadTexture(path, null);
    }

    //加载字体
    public Observable<BitmapFont> loadDefaultFont() {
        // "default" selects the bundled font; getFontKey maps it, null and the empty string to one
        // key.
        return loadFont("default");
    }

    /**
     * Resolves a font file, then loads it as a BitmapFont under getFontKey(fontUrl) instead of
     * under its path. Null, empty or "default" in any case uses the bundled font, unpacked from
     * the app's Fonts/wqy-microhei.zip into the local fonts dir when it is missing. A value
     * starting with "http", https included, is downloaded to CreationUtil.getFontFile, and
     * anything else is taken as a file path.
     */
    public Observable<BitmapFont> loadFont(@Nullable final String fontUrl){
        return Observable.just(TextUtils.isEmpty(fontUrl) || "default".equalsIgnoreCase(fontUrl)).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Boolean isDefault) throws Exception {
                if(isDefault){
                    File defaultFontFile = FileUtil.getFile(FileUtil.getLocalFontsDir(), "wqy-microhei.ttf");
                    // An existing regular file skips the unzip; otherwise the zip is unpacked and
                    // the expected path is returned.
                    if(defaultFontFile.exists() && defaultFontFile.isFile()){
                        return Observable.just(defaultFontFile.getAbsolutePath());
                    }
                    return Observable.just(defaultFontFile).doOnNext(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            FileUtils.unZip(AppUtils.getApplication().getAssets().open("Fonts/wqy-microhei.zip"), FileUtil.getLocalFontsDir());
                        }
                    }).map(new Function<File, String>() {
                        @Override
                        public String apply(File file) throws Exception {
                            return file.getAbsolutePath();
                        }
                    });
                }else if(fontUrl.startsWith("http")){
                    final File fontFile = CreationUtil.getFontFile(fontUrl);
                    return RepositoryProvider.providerDownload().download(fontUrl, fontFile).map(new Function<File, String>() {
                        @Override
                        public String apply(File file) throws Exception {
                            return fontFile.getAbsolutePath();
                        }
                    });
                }else{
                    return Observable.just(fontUrl);
                }

            }
        }).map(new Function<String, FixFontLoader.FixFontLoaderParameter>() {
            @Override
            public FixFontLoader.FixFontLoaderParameter apply(String filePath) throws Exception {
                // The real file path travels in fontFileName because the asset name is the hashed
                // key. Every font gets size 48, flip, incremental, mipmaps and linear filters.
                FixFontLoader.FixFontLoaderParameter parameter = new FixFontLoader.FixFontLoaderParameter();
                parameter.fontParameters.flip = true;
                parameter.fontFileName = filePath;
                parameter.fontParameters.incremental = true;
                parameter.fontParameters.size = 48;
                parameter.fontParameters.genMipMaps = true;
                parameter.fontParameters.minFilter = Texture.TextureFilter.Linear;
                parameter.fontParameters.magFilter = Texture.TextureFilter.Linear;
                return parameter;
            }
        }).flatMap(new Function<FixFontLoader.FixFontLoaderParameter, ObservableSource<Long>>() {
            @Override
            public ObservableSource<Long> apply(FixFontLoader.FixFontLoaderParameter freeTypeFontLoaderParameter) throws Exception {
                    // Loaded under the key, so the same font requested twice shares one asset,
                    // though each call still adds a reference.
                    load(getFontKey(fontUrl), BitmapFont.class, freeTypeFontLoaderParameter);

                    return Observable.interval(0, 100, TimeUnit.MILLISECONDS).filter(new Predicate<Long>() {
                        @Override
                        public boolean test(Long aLong) throws Exception {
                            return isLoadedFont(fontUrl);
                        }
                    }).take(1);
            }
        }).map(new Function<Long, BitmapFont>() {
            @Override
            public BitmapFont apply(Long aLong) throws Exception {
                // get uses the same key, which for the default font is the same whatever spelling
                // was passed.
                return get(getFontKey(fontUrl), BitmapFont.class);
            }
        }).subscribeOn(Schedulers.io()).compose(this.<BitmapFont>retry());
    }

    public boolean isLoadedDefaultFont(){
        return isLoadedFont("default");
    }
    @Nullable
    public BitmapFontCache newDefaultBitmapFontCache(){
        // Returns null until the default font has finished loading; each call makes a new cache on
        // that shared font.
        return isLoadedDefaultFont() ? get(getFontKey("default"), BitmapFont.class).newFontCache() : null;
    }

    public boolean isLoadedFont(String fontUrl) {
        return isLoaded(getFontKey(fontUrl), BitmapFont.class);
    }

    /**
     * Hashes the normalised URL with MD5 and prefixes "font_". So null, "", "default" and
     * "DEFAULT" share one key, while every other string gets its own.
     */
    public String getFontKey(String fontUrl) {
        return "font_" + EncryptUtils.md5(TextUtils.isEmpty(fontUrl) || "default".equalsIgnoreCase(fontUrl) ? "default" : fontUrl);
    }

    /**
     * Retries a failed chain at most twice. zipWith(range(1, 2)) pairs the first error with 1 and
     * the second with 2, logs each error, and waits integer * 5 seconds (5 s, then 10 s) before
     * resubscribing to the whole upstream.
     */
    private <T> ObservableTransformer<T, T> retry() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        return throwableObservable
                                .zipWith(Observable.range(1, 2), new BiFunction<Throwable, Integer, Integer>() {
                                    @Override
                                    public Integer apply(Throwable throwable, Integer integer) throws Exception {
                                        LogUtils.e(throwable);
                                        return integer;
                                    }
                                })
                                .flatMap(new Function<Integer, ObservableSource<Long>>() {
                                    @Override
                                    public ObservableSource<Long> apply(Integer integer) throws Exception {
                                        return Observable.timer(integer * 5, TimeUnit.SECONDS);
                                    }
                                });
                    }
                });
            }
        };
    }

}
