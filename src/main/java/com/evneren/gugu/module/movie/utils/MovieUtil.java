/*
 * Static helpers that reach the movie host from a Context, a Fragment or an MvpView, and that
 * convert a loaded MovieJson to the current editor layout. The host is found by instanceof checks.
 * A Context must itself implement MovieView to reach the game or the view, and must be a
 * MovieActivity to reach the presenter. A Fragment is resolved through its activity. When the host
 * is not of the needed type, the helpers do nothing or return null, false or 0. Audio helpers are
 * thin forwards to the MovieGame. convertDiffVersionMovieJson edits the MovieJson in place in
 * three ordered passes: remove null entries, mirror old iOS characters, then rewrite defaults for
 * editor version 2 and below.
 */
package com.evneren.gugu.module.movie.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.badlogic.gdx.Screen;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.MovieGame;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.MovieView;
import com.evneren.gugu.module.movie.data.MovieJson;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.MovieVoiceData;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.BgDynamicAction;
import com.evneren.gugu.module.movie.data.action.BgImageAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.enums.PassEffectType;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.lib.app.mvp.MvpView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

public class MovieUtil {
    public static final int MOVIE_EDITOR_VERSION = 5;
    public static final int MOVIE_EDITOR_LAST_SUPPORT_VERSION = 5;
    /**
     * Nothing happens when the context is not a MovieView or when screen is null.
     */
    public static void setScreen(Context context, Screen screen) {
        MovieView movieView = getMovieView(context);
        if (movieView != null && screen != null) {
            movieView.setScreen(screen);
        }
    }

    /**
     * Returns null for a null context or for any context that does not implement MovieView, so
     * every audio helper below silently does nothing in that case.
     */
    @Nullable
    public static MovieGame getMovieGame(Context context) {
        MovieGame movieGame = null;
        if (context != null && context instanceof MovieView) {
            movieGame = ((MovieView) context).getGame();
        }
        return movieGame;
    }

    /**
     * The second argument to MovieGame.playMusic selects looping: false here, true in
     * playMusicLooping.
     */
    public static void playMusic(Context context, MovieMusicData musicData) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.playMusic(musicData, false);
        }
    }

    public static void playMusicLooping(Context context, MovieMusicData musicData) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.playMusic(musicData, true);
        }
    }

    public static void playCurrentMusic(Context context) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.playCurrentMusic();
        }
    }

    public static void setCurrentMusicPosition(Context context, float position) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.setCurrentMusicPosition(position);
        }
    }

    /**
     * Reports false both when no game is reachable and when the game reports no music playing.
     */
    public static boolean isPlayMusic(Context context) {
        MovieGame movieGame = getMovieGame(context);
        return movieGame != null && movieGame.isPlayMusic();
    }

    public static void stopCurrentMusic(Context context) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.stopCurrentMusic();
        }
    }

    public static void pauseCurrentMusic(Context context) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.pauseCurrentMusic();
        }
    }

    public static float getCurrentMusicPosition(Context context) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            return movieGame.getCurrentMusicPosition();
        }
        // Falls back to 0 when no game is reachable, so callers cannot tell a position of 0 from a
        // missing game.
        return 0F;
    }

    public static void playSound(Context context, MovieMusicData soundMusicData) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.playSound(soundMusicData);
        }
    }

    public static void stopCurrentSound(Context context) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.stopCurrentSound();
        }
    }

    public static void stopCurrentVoice(Context context) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.stopCurrentVoice();
        }
    }

    public static void playVoice(Context context, MovieVoiceData voiceData) {
        MovieGame movieGame = getMovieGame(context);
        if (movieGame != null) {
            movieGame.playVoice(voiceData);
        }
    }

    public static boolean isPlayVoice(Context context) {
        MovieGame movieGame = getMovieGame(context);
        return movieGame != null && movieGame.isPlayVoice();
    }

    /**
     * Does the same MovieView check as getMovieView(Context) inline, and ignores a null fragment
     * rather than forwarding it.
     */
    public static void replaceFragment(Context context, Fragment fragment) {
        if (context != null && context instanceof MovieView) {
            if (fragment != null) {
                ((MovieView) context).replaceFragment(fragment);
            }
        }
    }

    /**
     * Unlike replaceFragment, this forwards the fragment without a null check.
     */
    public static void addFragmentAfterHideCurrentFragment(Context context, Fragment fragmentFactory) {
        MovieView movieView = getMovieView(context);
        if (movieView != null) {
            movieView.addFragmentAfterHideCurrentFragment(fragmentFactory);
        }
    }

    /**
     * Resolves through getMovieView(MvpView), so a Fragment view reaches the MovieView through its
     * host activity.
     */
    public static void addFragmentAfterHideCurrentFragment(MvpView mvpView, Fragment fragmentFactory) {
        MovieView movieView = getMovieView(mvpView);
        if (movieView != null) {
            movieView.addFragmentAfterHideCurrentFragment(fragmentFactory);
        }
    }

    /**
     * A view that is neither a Context nor a Fragment is ignored; a Fragment whose getActivity()
     * is null ends up as a no-op in goBack(Context).
     */
    public static void goBack(MvpView mvpView) {
        if (mvpView instanceof Context) {
            goBack(((Context)mvpView));
        } else if (mvpView instanceof Fragment) {
            goBack(((Fragment) mvpView).getActivity());
        }
    }

    public static void goBack(Context context) {
        if (context != null && context instanceof Activity) {
        // observeOn(AndroidSchedulers.mainThread()) delivers the activity on the Android main
        // thread, so onBackPressed runs on the UI thread even when goBack is called from another
        // thread.
        Observable.just(((Activity) context)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Activity>() {
            @Override
            public void accept(Activity activity) throws Exception {
                activity.onBackPressed();
            }
        });
        }
    }

    /**
     * Resolves the activity the same way goBack does, but calls IntentUtil.closeActivity directly
     * with no thread switch; for a detached Fragment the argument is null.
     */
    public static void finish(MvpView mvpView) {
        if (mvpView instanceof Context) {
            IntentUtil.closeActivity(((Context)mvpView));
        } else if (mvpView instanceof Fragment) {
            IntentUtil.closeActivity(((Fragment) mvpView).getActivity());
        }
    }

    /**
     * Returns the view itself when it is a Context, the host activity when it is a Fragment, and
     * null otherwise.
     */
    public static Context getMovieContext(MvpView mvpView) {
        if (mvpView instanceof Context) {
            return ((Context) mvpView);
        } else if (mvpView instanceof Fragment) {
            return ((Fragment) mvpView).getActivity();
        }
        return null;
    }

    /**
     * Only a MovieActivity yields a presenter; any other context, including another MovieView,
     * gives null.
     */
    @Nullable
    public static MoviePresenter getMoviePresenter(Context context) {
        if (context != null && context instanceof MovieActivity) {
            return ((MovieActivity) context).getPresenter();
        }
        return null;
    }
    /**
     * The fragment must be non-null, because getActivity() is called on it directly.
     */
    @Nullable
    public static MoviePresenter getMoviePresenter(Fragment fragment) {
        return getMoviePresenter(fragment.getActivity());
    }
    /**
     * The check is against Activity, not Context; the cast then picks the Context overload, which
     * still requires a MovieActivity.
     */
    @Nullable
    public static MoviePresenter getMoviePresenter(MvpView mvpView) {
        if (mvpView instanceof Activity) {
            return getMoviePresenter((Activity) mvpView);
        } else if (mvpView instanceof Fragment) {
            return getMoviePresenter((Fragment) mvpView);
        }
        return null;
    }
    /**
     * A view that implements MovieView itself is returned first; only otherwise is a Fragment
     * resolved through its activity.
     */
    @Nullable
    public static MovieView getMovieView(MvpView mvpView) {
        if (mvpView instanceof MovieView) {
            return (MovieView) mvpView;
        } else if (mvpView instanceof Fragment) {
            return getMovieView((Fragment) mvpView);
        }
        return null;
    }

    /**
     * The fragment must be non-null; a detached fragment's null activity gives null.
     */
    @Nullable
    public static MovieView getMovieView(Fragment fragment) {
        return getMovieView(fragment.getActivity());
    }

    @Nullable
    public static MovieView getMovieView(Context context) {
        if (context != null && context instanceof MovieView) {
            return (MovieView) context;
        }
        return null;
    }

    /**
     * Mutates movie, which must be non-null, and its lists, which must support removal. The
     * cleanup pass must run first, because the later loops dereference scenes without null checks.
     */
    public static void convertDiffVersionMovieJson(MovieJson movie) {

        if (movie.scenes != null && !movie.scenes.isEmpty()) {
            // Explicit iterators let null scenes and null actions be removed during traversal
            // without a ConcurrentModificationException from the list.
            Iterator<BaseScene> iterator = movie.scenes.iterator();

            while (iterator.hasNext()) {
                BaseScene baseScene = iterator.next();
                if (baseScene == null) {
                    iterator.remove();
                    continue;
                }
                if (baseScene.actions != null && !baseScene.actions.isEmpty()) {
                    Iterator<BaseAction> actionsIterator = baseScene.actions.iterator();
                    while (actionsIterator.hasNext()) {
                        BaseAction action = actionsIterator.next();
                        if (action == null) {
                            actionsIterator.remove();
                        }
                    }
                }
            }
        }

        // The device match is exact and case-sensitive, and a null device simply fails it. Scenes
        // are not null-checked here; this relies on the first pass having removed null scenes.
        if ("ios".equals(movie.device) && movie.scenes != null) {
            for (BaseScene scene : movie.scenes) {
                if (scene.actions != null) {
                    for (BaseAction action : scene.actions) {
                        if (action instanceof CharacterAction) {
                            fixIOSCharacter(((CharacterAction) action).character);
                        } else if (action instanceof DialogueCharacterAction) {
                            fixIOSCharacter(((DialogueCharacterAction) action).character);
                        }
                    }
                }
            }
        }
        //将旧数据的转场转换为暗场 并 修改新版本的默认属性
        if (movie.editorVersion <= 2 && movie.scenes != null && !movie.scenes.isEmpty()) {
            // The third pass runs only for data saved by editor version 2 or earlier, and it runs
            // after the iOS mirroring.
            for (BaseScene scene : movie.scenes) {
                List<BaseAction> actions = scene.actions;
                if (actions != null && !actions.isEmpty()) {
                    // The index decides the pass effect: only the action at position 0 of a scene
                    // gets DARK_CURTAIN, and every other background action gets NONE. For example,
                    // in [BgImage, Dialogue, BgColor] the BgImage gets DARK_CURTAIN and the
                    // BgColor gets NONE, and in [Character, BgImage] the BgImage gets NONE.
                    for (int i = 0; i < actions.size(); i++) {
                        BaseAction action = actions.get(i);
                        if (action instanceof BgColorAction) {
                            ((BgColorAction)action).passEffect = i == 0 ? PassEffectType.DARK_CURTAIN : PassEffectType.NONE;
                        } else if (action instanceof BgImageAction) {
                            ((BgImageAction)action).passEffect = i == 0 ? PassEffectType.DARK_CURTAIN : PassEffectType.NONE;
                        } else if (action instanceof BgDynamicAction) {
                            ((BgDynamicAction)action).passEffect = i == 0 ? PassEffectType.DARK_CURTAIN : PassEffectType.NONE;
                        } else if (action instanceof BgBlockAction) {
                            ((BgBlockAction)action).passEffect = i == 0 ? PassEffectType.DARK_CURTAIN : PassEffectType.NONE;
                        } else if (action instanceof DialogueNarratorAction) {
                            ((DialogueNarratorAction)action).name = "";
                        } else if (action instanceof CharacterAction) {
                            // Width and height are set before x and y, because the position is
                            // computed from the values read back. With 512 this gives x = (750 −
                            // 512) / 2 = 119 and y = (1334 − 512) / 2 + 100 = 511, which is
                            // centred horizontally and 100 below the vertical centre.
                            CharacterEntityData character = ((CharacterAction)action).character;
                            character.setScale(2.6F);
                            character.setWidth(512);
                            character.setHeight(512);
                            character.setX((750 - character.getWidth()) / 2F);
                            character.setY((1334 - character.getHeight()) / 2F + 100);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called only for characters in "ios" movies. It mirrors a character whose version is below 1
     * or whose device is null or empty, since TextUtils.isEmpty treats null as empty.
     */
    private static void fixIOSCharacter(CharacterEntityData character) {
        if (character.getVersion() < 1 || TextUtils.isEmpty(character.getDevice())) {
            character.turnToMirrorDirection();
        }
    }
}
