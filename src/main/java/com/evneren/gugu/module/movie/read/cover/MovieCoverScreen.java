/*
 * Builds and runs the cover page of a movie as a scene2d stage: a full-screen background group,
 * with a back button, a music toggle and a pulsing enter button on a menu layer above it. Taps on
 * the background or the enter button go into one subject, and taps on the back button into
 * another; callers get these from subjectEnter and subjectBack. showCover may be called before
 * init, in which case it keeps the cover and style, and init replays them once the actors exist.
 * Music control goes through the attached game when it is a MovieGame, and render spins the music
 * icon while its status is 100.
 */
package com.evneren.gugu.module.movie.read.cover;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.MovieGame;
import com.evneren.gugu.module.movie.actor.MovieBgGroup;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.Layer;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

public class MovieCoverScreen extends AbsScreen {

    /**
     * Which label the enter button shows: none hides it, start picks the begin image, and any
     * other non-zero type picks the continue image.
     */
    public static final int BTN_NONE = 0;
    public static final int BTN_START = 1;
    public static final int BTN_NEXT = 2;
    /**
     * 检测是否是异形屏及刘海屏用于UI预留
     */
    private float sysUIHeight = 0;
    private MovieCoverJson cacheCoverJson;
    private MovieStyleDetail cacheStyle;
    /**
     * Starts as BTN_START, so init shows the enter button unless an earlier showCover call stored
     * another type; showCover stores the type even before init.
     */
    private int btnType = BTN_START;
    private AssetActor backActor, musicActor;
    private FileActor enterActor;
    private MovieBgGroup movieBgGroup;
    private Layer menuLayer;
    protected GuguStage stage;
    /**
     * Both subjects emit only while something is subscribed, so taps made with no observer are
     * dropped, not buffered.
     */
    private PublishSubject<InputEvent> backSubject = PublishSubject.create();
    private PublishSubject<InputEvent> enterSubject = PublishSubject.create();

    @Override
    public void init(final GuguAssetManager manager, Batch batch, ShapeRenderer shapeRenderer) {
        OrthographicCamera camera = new OrthographicCamera();
        // setToOrtho(true) makes y grow downward, so every y value below is measured from the top
        // edge.
        camera.setToOrtho(true);
        // The world is at least 750 by 750 units and is extended along the longer screen side, so
        // on a tall portrait screen the stage height exceeds 750.
        ExtendViewport viewport = new ExtendViewport(750, 750, camera);
        stage = new GuguStage(viewport, batch);
        stage.setDebugAll(false);

        //背景
        movieBgGroup = new MovieBgGroup(manager, batch, shapeRenderer);
        movieBgGroup.setSrcSize(716, 1036);
        movieBgGroup.setSize(stage.getWidth(), stage.getHeight());
        movieBgGroup.setBgImage("Images/Movie/zwt_fengmian.png", null);
        // Tapping anywhere on the background counts the same as tapping the enter button and feeds
        // the same subject.
        movieBgGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (enterSubject != null && enterSubject.hasObservers()) {
                    enterSubject.onNext(event);
                }
            }
        });

        //UI
        menuLayer = new Layer(manager, batch, shapeRenderer, 1);

        stage.addActor(movieBgGroup);
        stage.addActor(menuLayer);

        backActor = new AssetActor(manager, shapeRenderer, "Images/Movie/icon_back_circle_56.png", 56);
        backActor.setPosition(24, getPaddingTop());
        backActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (backSubject != null && backSubject.hasObservers()) {
                    backSubject.onNext(event);
                }
            }
        });
        menuLayer.addActor(backActor);

        musicActor = new AssetActor(manager, shapeRenderer, "Images/Movie/btn_music.png", 56);
        musicActor.setStatusTexture(99, "Images/Movie/btn_music_pre.png");
        musicActor.setPosition(670, getPaddingTop());
        musicActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Status 99 swaps in the paused icon texture, and status 100 marks the playing
                // state that render spins.
                if (attachGame != null && attachGame instanceof MovieGame) {
                    MovieGame movieGame = (MovieGame) attachGame;
                    if (movieGame.isPlayMusic()) {
                        movieGame.pauseCurrentMusic();
                        musicActor.setStatus(99);
                    } else {
                        movieGame.playCurrentMusic();
                        musicActor.setStatus(100);
                    }
                }
            }
        });
        musicActor.setVisible(false);
        menuLayer.addActor(musicActor);

        enterActor = new FileActor(manager, shapeRenderer);
        // Placed 372 units above the stage bottom with a height of 174. On a stage 1334 high it
        // spans y 962 to 1136, which leaves 198 units below it.
        enterActor.setBounds(0, stage.getHeight() - 372, 750, 174);
        enterActor.setFile("Images/Movie/btn_kaishi_moren.png", null);
        enterActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (enterSubject != null && enterSubject.hasObservers()) {
                    enterSubject.onNext(event);
                }
            }
        });
        menuLayer.addActor(enterActor);
        // Pulses forever, since -1 repeats without end. Each cycle grows to 1.1 over one second
        // and shrinks back over the next.
        RepeatAction action = Actions.repeat(-1,
                Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 1), Actions.scaleTo(1, 1, 1)));
        enterActor.addAction(action);

        super.init(manager, batch, shapeRenderer);

        // Applies a button type stored by a showCover call made before init.
        enterActor.setVisible(btnType != BTN_NONE);

        // Replays a cover cached while the screen was not yet set up. A null cover is never
        // cached, so after such a call only the button type carries over.
        if (cacheCoverJson != null) {
            showCover(cacheCoverJson, cacheStyle, btnType);
            cacheCoverJson = null;
            cacheStyle = null;
        }
    }

    @Override
    public void resize(int width, int height) {
        // Recomputes the world size first, because the top padding and the enter button's offset
        // from the bottom both depend on the new stage size.
        stage.getViewport().update(width, height, true);
        backActor.setY(getPaddingTop());
        musicActor.setY(getPaddingTop());

        enterActor.setY(stage.getHeight() - 372);

        movieBgGroup.setSize(stage.getWidth(), stage.getHeight());
    }

    /**
     * Top margin of 14 world units below the system UI, whose pixel height the stage converts to
     * world units. Before the stage exists, only 14 is used.
     */
    private float getPaddingTop() {
        return stage != null ? stage.pxH2WorldSize(sysUIHeight) + 14 : 14;
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        stage.render(delta);
        super.render(delta);
        if (musicActor != null && musicActor.isVisible()) {
            if (musicActor.getStatus() == 100) {
                // Adds 5 degrees each frame, so the speed follows the frame rate: at 60 frames per
                // second one full turn takes 1.2 seconds.
                musicActor.rotateBy(5);
            }
        }
    }

    @Override
    public void dispose() {
        // Stopping the music and disposing the stage are posted to the io scheduler, so dispose
        // returns before either of them runs.
        Observable.just(this)
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<MovieCoverScreen>() {
                    @Override
                    public void accept(MovieCoverScreen object) throws Exception {
                        if (attachGame != null && attachGame instanceof MovieGame) {
                            ((MovieGame) attachGame).stopCurrentMusic();
                        }
                        if (stage != null) {
                            stage.dispose();
                        }
                    }
                }).subscribe();
    }


    /**
     * Stores the button type at once. Before init it only caches the cover and style for init to
     * replay.
     */
    void showCover(MovieCoverJson coverJson, MovieStyleDetail style, int btnType) {
        this.btnType = btnType;

        if (isInit()) {
            if (coverJson != null) {
                String cover = coverJson.img;
                if (TextUtils.isEmpty(cover)) {
                    movieBgGroup.setBgImage("Images/Movie/zwt_fengmian.png", null);
                } else {
                    // The cover URL maps to a file under the server directory. If that file is
                    // present it is used directly; otherwise its path is passed together with the
                    // fixed server URL.
                    File file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(cover));
                    if (file.isFile() && file.exists()) {
                        movieBgGroup.setBgImage(file.getAbsolutePath(), null);
                    } else {
                        movieBgGroup.setBgImage(file.getAbsolutePath(), QiniuUtil.fixQiniuServerUrl(cover));
                    }
                }

                movieBgGroup.replaceAllDynamicEntity(coverJson.effect);

                // Music starts only when the cover names a music URL and the game is a MovieGame.
                // The icon is then set to status 100 so that render spins it.
                if (coverJson.music != null && !TextUtils.isEmpty(coverJson.music.musicUrl)
                        && attachGame != null && attachGame instanceof MovieGame) {
                    MovieGame movieGame = (MovieGame) attachGame;
                    movieGame.playMusic(coverJson.music, true);
                    musicActor.setStatus(100);
                    musicActor.setVisible(true);
                } else {
                    musicActor.setVisible(false);
                }

            } else {
                movieBgGroup.setBgImage("Images/Movie/zwt_fengmian.png", null);
            }

            if (this.btnType != BTN_NONE) {
                enterActor.setVisible(true);
                // A style image URL maps to a path under the public directory plus the fixed
                // public URL. An empty URL falls back to the bundled default for start or
                // continue.
                if (style != null) {
                    //设置按钮
                    if (this.btnType == BTN_START) {
                        if (!TextUtils.isEmpty(style.getBeginButton())) {
                            enterActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(),
                                    QiniuUtil.getQiniuPathFromUrl(style.getBeginButton())), QiniuUtil.fixQiniuPublicUrl(style.getBeginButton()));
                        } else {
                            enterActor.setFile("Images/Movie/btn_kaishi_moren.png", null);
                        }
                    } else {
                        if (!TextUtils.isEmpty(style.getContinueButton())) {
                            enterActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(),
                                    QiniuUtil.getQiniuPathFromUrl(style.getContinueButton())), QiniuUtil.fixQiniuPublicUrl(style.getContinueButton()));
                        } else {
                            enterActor.setFile("Images/Movie/btn_jixu_moren.png", null);
                        }
                    }
                } else {
                    if (this.btnType == BTN_START) {
                        enterActor.setFile("Images/Movie/btn_kaishi_moren.png", null);
                    } else {
                        enterActor.setFile("Images/Movie/btn_jixu_moren.png", null);
                    }
                }
            } else {
                enterActor.setVisible(false);
            }

            // Clears any cache so that a later init does not replay an older cover over this one.
            cacheCoverJson = null;
            cacheStyle = null;
        } else {
            cacheCoverJson = coverJson;
            cacheStyle = style;
        }
    }

    public void setSysUIHeight(float sysUIHeight) {
        this.sysUIHeight = sysUIHeight;
    }

    public PublishSubject<InputEvent> subjectBack() {
        return backSubject;
    }

    public PublishSubject<InputEvent> subjectEnter() {
        return enterSubject;
    }
}
