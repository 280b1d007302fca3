/*
 * Builds and runs a libGDX scene2d screen that shows a movie cover: a clipped 716x1036 group holds
 * a background group and a menu layer with a music button and a pulsing start button. init builds
 * the actors, and any showCover call made before init is cached and replayed at the end of init.
 * Clicks on the background are pushed into a PublishSubject that callers get from subjectClick.
 * Both init and resize call resetPosition, which scales and centres the cover inside the screen
 * space left after the top bar, bottom area and status bar.
 */
package com.evneren.gugu.module.movie.cover;

import android.os.Build;
import android.text.TextUtils;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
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
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguGame;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.ClipGroup;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.Layer;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

/**
 * 封面编辑
 */

public class EditMovieCoverScreen extends AbsScreen {
    protected GuguStage stage;
    private Group coverGroup;
    private MovieBgGroup movieBgGroup;
    private Layer menuLayer;
    private AssetActor musicActor;
    private FileActor enterActor;

    /**
     * Emits only while something is subscribed, because the click listener checks hasObservers
     * before calling onNext.
     */
    private PublishSubject<InputEvent> clickSubject = PublishSubject.create();

    /**
     * Holds the arguments of a showCover call that came before init; init replays them and then
     * clears both fields.
     */
    private MovieCoverJson cacheCoverJson;
    private MovieStyleDetail cacheStyle;

    @Override
    public void attach(Game game) {
        super.attach(game);
        if (game instanceof GuguGame) {
            ((GuguGame) game).setGameBgColor(Color.WHITE);
        }
    }

    @Override
    public void init(GuguAssetManager assetManager, Batch batch, ShapeRenderer renderer) {
        OrthographicCamera camera = new OrthographicCamera();

        // A y-down camera, so actor y values count from the top; the start button's y of 1036 -
        // 372 = 664 places it 664 units below the cover's top edge.
        camera.setToOrtho(true);
        ExtendViewport viewport = new ExtendViewport(750, 750, camera);
        stage = new GuguStage(viewport, batch);
        stage.setDebugAll(false);
        coverGroup = new ClipGroup();
        coverGroup.setSize(716, 1036);
        stage.addActor(coverGroup);

        movieBgGroup = new MovieBgGroup(assetManager, batch, renderer);
        movieBgGroup.setSrcSize(716, 1036);
        movieBgGroup.setSize(coverGroup.getWidth(), coverGroup.getHeight());
        movieBgGroup.setBgImage("Images/Movie/zwt_fengmian.png", null);
        movieBgGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (clickSubject != null && clickSubject.hasObservers()) {
                    clickSubject.onNext(event);
                }
            }
        });
        menuLayer = new Layer(assetManager, batch, renderer, 1);

        coverGroup.addActor(movieBgGroup);
        coverGroup.addActor(menuLayer);

        musicActor = new AssetActor(assetManager, renderer, "Images/Movie/btn_music.png", 56);
        musicActor.setStatusTexture(99, "Images/Movie/btn_music_pre.png");
        musicActor.setPosition(636, 14);
        musicActor.setVisible(false);
        menuLayer.addActor(musicActor);

        enterActor = new FileActor(assetManager, renderer);
        // The button is 750 wide, wider than the 716-wide cover, and spans y 664 to 838 in cover
        // coordinates.
        enterActor.setBounds(0, coverGroup.getHeight() - 372, 750, 174);
        enterActor.setFile("Images/Movie/btn_kaishi_moren.png", null);

        menuLayer.addActor(enterActor);

        // Pulses the start button from scale 1.0 to 1.1 and back, one second each way, for as long
        // as the actor lives.
        RepeatAction repeatAction = Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 1), Actions.scaleTo(1.0f, 1.0f, 1)));
        enterActor.addAction(repeatAction);

        super.init(assetManager, batch, renderer);

        // Positions the cover once here because resize may have run while the stage was still
        // null.
        resetPosition();
        enterActor.setVisible(true);
        if (cacheCoverJson != null) {
            showCover(cacheCoverJson, cacheStyle);
            cacheCoverJson = null;
            cacheStyle = null;
        }
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        resetPosition();
    }

    private void resetPosition() {
        // resize can arrive before init has built the stage and cover, so nothing is laid out
        // then.
        if (coverGroup == null || stage == null) {
            return;
        }
        float safeDisplayHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            safeDisplayHeight = DisplayUtils.getStatusHeightPx();
        }
        float topY = stage.pxH2WorldSize(DisplayUtils.dp2px(56) + safeDisplayHeight);
        // Despite its name, bottomY is used as the height available for the cover. For example, on
        // a 2000px screen at 3x density with a 72px status bar: 2000 - 969 - 168 - 72 = 791px,
        // which is then converted to world units.
        float  bottomY = stage.pxH2WorldSize(stage.getViewport().getScreenHeight() - DisplayUtils.dp2px(97 + 226) - DisplayUtils.dp2px(56) - safeDisplayHeight);
        // The cover is scaled uniformly so that its 1036-unit height fits the available height.
        float scale = bottomY / coverGroup.getHeight();

        coverGroup.setScale(scale);
        // Centres the scaled width horizontally and starts the cover just below the top bar and
        // status bar.
        coverGroup.setPosition((stage.getWidth() - coverGroup.getWidth() * scale) / 2, topY);
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float deltaTime) {
        stage.render(deltaTime);
        super.render(deltaTime);

        // Status 100 is set by showCover when the cover has music, and the button then spins 5
        // degrees per frame. Status 99 only selects the pressed texture, so the button does not
        // spin in that state.
        if (musicActor != null && musicActor.isVisible() && musicActor.getStatus() == 100) {
            musicActor.rotateBy(5);
        }
    }

    @Override
    public void dispose() {
        // Stopping the music and disposing the stage run on an io scheduler thread, so dispose
        // returns before they finish.
        Observable.just(this).observeOn(Schedulers.io()).doOnNext(new Consumer<EditMovieCoverScreen>() {
            @Override
            public void accept(EditMovieCoverScreen screen) {
                if (attachGame != null && attachGame instanceof MovieGame) {
                    ((MovieGame) attachGame).stopCurrentMusic();
                }
                if (stage != null) {
                    stage.dispose();
                }
            }
        }).subscribe();
    }

    void showCover(MovieCoverJson movieCoverJson, MovieStyleDetail style) {
        // Before init, only the latest arguments are kept; each earlier call is overwritten.
        if (!isInit()) {
            cacheCoverJson = movieCoverJson;
            cacheStyle = style;
            return;
        }
        if (movieCoverJson != null) {
            String img = movieCoverJson.img;
            if (TextUtils.isEmpty(img)) {
                movieBgGroup.setBgImage("Images/Movie/zwt_fengmian.png", null);
            } else {
                // The local path is built from the path part of the image URL under the server
                // directory. If that file exists it is loaded directly; otherwise the remote URL
                // is passed as well.
                File file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(img));
                if (file.isFile() && file.exists()) {
                    movieBgGroup.setBgImage(file.getAbsolutePath(), null);
                } else {
                    movieBgGroup.setBgImage(file.getAbsolutePath(), QiniuUtil.fixQiniuServerUrl(img));
                }
            }
            // The dynamic effects are replaced only when cover data is present; a null cover keeps
            // whatever effects were shown before.
            movieBgGroup.replaceAllDynamicEntity(movieCoverJson.effect);
            if (movieCoverJson.music != null && !TextUtils.isEmpty(movieCoverJson.music.musicUrl)) {
                musicActor.setStatus(100);
                musicActor.setVisible(true);
            } else {
                musicActor.setVisible(false);
            }
        } else {
            movieBgGroup.setBgImage("Images/Movie/zwt_fengmian.png", null);
        }
        enterActor.setVisible(true);
        // Falls back to the bundled start button when no style is given or it has no begin-button
        // URL.
        if (style == null || TextUtils.isEmpty(style.getBeginButton())) {
            enterActor.setFile("Images/Movie/btn_kaishi_moren.png", null);
        } else {
            enterActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), QiniuUtil.getQiniuPathFromUrl(style.getBeginButton())), QiniuUtil.fixQiniuPublicUrl(style.getBeginButton()));
        }
        cacheCoverJson = null;
        cacheStyle = null;
    }

    /**
     * Callers subscribe here to receive background clicks; until then, clicks are dropped.
     */
    public PublishSubject<InputEvent> subjectClick() {
        return clickSubject;
    }
}
