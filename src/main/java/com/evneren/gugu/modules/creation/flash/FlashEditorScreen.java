/*
 * Runs a scrollable editor scene on a libGDX stage. The scene holds a tall column of background
 * blocks with flash, sound and music actors layered over it, a narrow thumbnail strip to the right
 * with a circle actor marking the view, and menu actors for the selected item. Each render pass
 * syncs audio with the presenter's play state, then rebuilds or trims the block column, then
 * rebuilds the sound, music and flash layers whenever the presenter's change timestamps differ
 * from the ones last seen, and then draws. Touch gestures arrive through a capture listener proxy
 * and either scroll every layer together, keeping the main column and the strip in step through
 * their 640 to 103 width ratio, or move, scale, select and delete the selected item. init must run
 * before render, and a presenter must be set before hide, item taps or newly added metadata reach
 * the screen.
 */
package com.evneren.gugu.modules.creation.flash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.flash.data.FlashBlockData;
import com.evneren.gugu.modules.creation.flash.data.FlashEntity;
import com.evneren.gugu.modules.creation.flash.data.FlashMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicData;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicStatus;
import com.evneren.gugu.modules.creation.flash.data.FlashSoundMetaData;
import com.evneren.gugu.modules.creation.gdx.entity.AbsMetaGroup;
import com.evneren.gugu.modules.creation.gdx.entity.BgEntity;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.ActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.IActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.IEntity;
import com.evneren.lib.gdx.scene2d.Layer;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Gets gesture callbacks through the proxy interface and animation-change callbacks from
 * FlashActor, and routes both into selection, scrolling and menu placement.
 */
public class FlashEditorScreen extends AbsScreen implements IActorGestureListenerProxy, FlashActor.FlashActorCallback {

    /**
     * Per-frame velocity decay during a fling; at 0.9, a velocity of 1000 drops below the 0.01
     * cut-off after 110 frames.
     */
    private static final float FLING_RATE = 0.9f;
    /**
     * Stage coordinates of the selected entity's origin, captured at touch-down on the scale
     * button; the scale drag measures distances from this point.
     */
    private float originX;
    private float originY;
    /**
     * Touch-down point of a scale-button drag; its distance to the captured origin is the
     * reference length for the scale ratio.
     */
    private float downX;
    private float downY;
    /**
     * Scale of the selected entity at the start of the current gesture; zoom and the scale drag
     * multiply this value, so the scale does not compound onto the live scale each event.
     */
    private float initScale = 1.0f;
    /**
     * True only while a drag that started on the scale button is active; it blocks fling scrolling
     * and turns pan into scaling.
     */
    private boolean isDragScaleMenu = false;
    /**
     * Farthest the main layers may scroll, set during the block rebuild to total block height
     * minus world height plus 100; every scroll path clamps layer y to the range from
     * -scrollHeight to 0.
     */
    private volatile float scrollHeight = 0.0f;
    /**
     * Set by fling and cleared by touchDown or once both velocities decay to zero; while it is
     * set, render applies velX and velY each frame.
     */
    private boolean isFling = false;
    private float velX, velY;

    private GuguStage stage;
    private Layer leftLayer;
    private Layer musicLayer;
    private Layer soundLayer;
    private Layer flashLayer;
    private Layer menuLayer;
    private Layer rightLayer;
    /**
     * dashActor joins the selected flash item's touch point to its move target, together with the
     * start and finish markers; lineActor is a separate full-width guide shown while nothing is
     * selected.
     */
    private DashActor dashActor;
    private DashActor lineActor;
    private AssetActor deleteMenuActor;
    private AssetActor scaleMenuActor;
    private AssetActor startActor;
    private AssetActor finishActor;
    /**
     * Current selection; all menu placement and the pan and zoom edit branches read it, and it is
     * cleared when a presenter change arrives with nothing selected.
     */
    private AbsMetaGroup selectedEntity;

    /**
     * Sum of all block heights from the last rebuild; fling and pan do nothing while it fits
     * within the world height.
     */
    private float totalBlockHeight;
    /**
     * Height of the thumbnail strip, which is the total block height times 0.157.
     */
    private float totalRightHeight;
    /**
     * Block actors keyed by their data, guarded by synchronizing on the map itself; after each
     * rebuild, entries whose key reports isDispose are dropped.
     */
    private final HashMap<BgEntityData, BgEntity> blockCache = new HashMap<>();
    /**
     * All blocks in top-to-bottom order from the last rebuild, each stacked at the running total
     * of the heights before it.
     */
    private final List<BgEntity> currentBlocks = new ArrayList<>();
    /**
     * Run of currentBlocks, in the same order, that overlap the visible range and are attached to
     * leftLayer; onCreateBlock grows and trims it at both ends as the column scrolls.
     */
    private final List<BgEntity> attachBlocks = new ArrayList<>();
    /**
     * Presenter block timestamp last applied; -1 marks that none has been applied yet.
     */
    private volatile long lastBlockChangedTime = -1;

    /**
     * Maps each flash metadata object to one actor across layer rebuilds; the sound and music maps
     * below do the same for their items.
     */
    private final HashMap<FlashMetaData, FlashActor> flashCache = new HashMap<>();
    private volatile long lastFlashChangedTime = -1;

    private final HashMap<FlashSoundMetaData, FlashSoundActor> soundCache = new HashMap<>();
    private volatile long lastSoundChangedTime = -1;

    private final HashMap<FlashMusicMetaData, FlashMusicActor> musicCache = new HashMap<>();
    private volatile long lastMusicChangedTime = -1;

    /**
     * Id of the music last started; a play request that carries the same id is handled as a status
     * command, not as a new track.
     */
    private String bgId = "";

    /**
     * Read each frame to set the guide line's visibility; cleared when an item is selected and
     * restored when the selection is dropped.
     */
    private boolean showLine = true;

    private CreationFlashCircleActor mCircleActor;

    /**
     * Sound effect most recently started; soundLength comes from the presenter data and stateTime
     * counts elapsed frame time, so the request is cleared once stateTime passes soundLength.
     */
    private Sound playSound;
    private float soundLength;
    private float stateTime;

    private CreationFlashPresenter mPresenter;

    /**
     * True while playback was started by tapping a music actor; setMusicActorStatus updates
     * playMusicActor's state only while this holds.
     */
    private boolean isSelectMusicPlay = false;
    private FlashMusicActor playMusicActor;

    @Override
    public void init(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        // The camera is orthographic with y pointing down, so larger y is lower on screen. The
        // ExtendViewport has a minimum world size of 776.5 by 828, and heights below read the
        // world height right after construction, before any resize.
        OrthographicCamera camera = new OrthographicCamera();
        camera.setToOrtho(true);
        ExtendViewport viewport = new ExtendViewport(727f + 49.5f, 773f + 55f, camera);
        stage = new GuguStage(viewport, batch);

        stage.setDebugAll(false);

        // Main column of background blocks, 640 wide; its y is the scroll offset, and the flash,
        // sound and music layers always move with the same amount and clamp.
        leftLayer = new Layer(assetManager, batch, shapeRenderer, 1);
        leftLayer.setWidth(640);
        leftLayer.setHeight(stage.getViewport().getWorldHeight());
        stage.addActor(leftLayer);

        flashLayer = new FlashLayer(assetManager, batch, shapeRenderer, 100);
        flashLayer.setWidth(640);
        flashLayer.setHeight(stage.getViewport().getWorldHeight());
        stage.addActor(flashLayer);

        soundLayer = new Layer(assetManager, batch, shapeRenderer, 101);
        stage.addActor(soundLayer);

        musicLayer = new Layer(assetManager, batch, shapeRenderer, 102);
        stage.addActor(musicLayer);

        // Menu actors start hidden; updateMenuActor positions and reveals them for the current
        // selection.
        menuLayer = new Layer(assetManager, batch, shapeRenderer, 10);
        deleteMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/delete_red.png", 48);
        deleteMenuActor.setVisible(false);
        menuLayer.addActor(deleteMenuActor);
        scaleMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/btn_zoom_50.png", 48);
        scaleMenuActor.setVisible(false);
        menuLayer.addActor(scaleMenuActor);

        dashActor = new DashActor(assetManager, shapeRenderer, "Images/Flash/pic_line.png", 200, 10);
        dashActor.setVisible(false);
        menuLayer.addActor(dashActor);
        startActor = new AssetActor(assetManager, shapeRenderer, "Images/Flash/icon_start.png", 36, 42);
        startActor.setVisible(false);
        menuLayer.addActor(startActor);
        finishActor = new AssetActor(assetManager, shapeRenderer, "Images/Flash/icon_finish.png", 36, 42);
        finishActor.setVisible(false);
        menuLayer.addActor(finishActor);

        stage.addActor(menuLayer);

        // Thumbnail strip, 103 wide, placed 35 units right of the main column; on each rebuild it
        // receives a scaled copy of every block.
        rightLayer = new Layer(assetManager, batch, shapeRenderer, 1);
        rightLayer.setTouchable(Touchable.enabled);
        rightLayer.setWidth(103);
        rightLayer.setHeight(stage.getViewport().getWorldHeight());
        rightLayer.setPosition(leftLayer.getX() + leftLayer.getWidth() + 35, 0);
        stage.addActor(rightLayer);


        // Horizontal guide across the middle of the world; items added in the presenter's add mode
        // are placed 10 units below this middle line plus the current scroll.
        lineActor = new DashActor(assetManager, shapeRenderer, "Images/Flash/pic_tishi.png", 644, 24);//644 24
        lineActor.setVisible(true);
        lineActor.setRegionWidth(644);
        lineActor.setOrigin(8);
        lineActor.setPosition(0, stage.getViewport().getWorldHeight() / 2);
        stage.addActor(lineActor);


        // The circle spans the strip's width, and its height is the world height scaled by 103/640
        // minus 6; a world height of 828 gives about 127.3.
        mCircleActor = new CreationFlashCircleActor(assetManager, shapeRenderer);
        mCircleActor.setX(leftLayer.getX() + leftLayer.getWidth() + 32);
        mCircleActor.setWidth(103);
        mCircleActor.setHeight(103 * stage.getViewport().getWorldHeight() / 640 - 6);
        stage.addActor(mCircleActor);

        // A capture listener sees touches before the target actors, so touchDown can stop the
        // event and every gesture is handled by this screen's proxy callbacks.
        stage.addCaptureListener(new ActorGestureListenerProxy(this));

        // initBlock, initFlash, initSound and initMusic create actors only once isInit() returns
        // true.
        super.init(assetManager, batch, shapeRenderer);
    }

    public void setPresenter(CreationFlashPresenter presenter) {
        mPresenter = presenter;
    }

    public CreationFlashPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void show() {
        super.show();
        // Routes input to the stage so the capture listener receives gestures while this screen is
        // shown.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {
        // Drops the presenter's selection before hiding, so a presenter must already be set.
        getPresenter().cancelSelectEntity();
        super.hide();
    }

    @Override
    public void resize(int width, int height) {
        // The true argument recentres the camera on the updated world size.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        if (playSound != null) playSound.dispose();
        stage.dispose();
    }

    /**
     * Returns the cached actor for data, or else creates one, makes it touchable and caches it;
     * with no cached actor and init not yet run, the result is null.
     */
    protected BgEntity initBlock(BgEntityData data) {
        synchronized (blockCache) {
            BgEntity entity = blockCache.get(data);
            if (entity == null && isInit()) {
                entity = new BgEntity(assetManager, batch, shapeRenderer, data);
                entity.setTouchable(Touchable.enabled);
                blockCache.put(data, entity);
            }
            return entity;
        }
    }

    /**
     * Returns the cached actor or creates one. In the presenter's add mode, a new item's y is
     * first moved into the current view: with world height 828, y 0 and flashLayer at -300, the
     * result is 414 + 10 + 0 + 300 = 724. The new actor then replaces any selection, hides the
     * guide line and is reported to the presenter. Clearing the add flag first means later
     * creations in the same rebuild are not shifted or selected.
     */
    private FlashActor initFlash(FlashMetaData metaData) {
        synchronized (flashCache) {
            FlashActor entity = flashCache.get(metaData);
            if (entity == null && isInit()) {
                if (getPresenter().isAdd()) {
                    metaData.setY((stage.getViewport().getWorldHeight() / 2) + 10 + metaData.getY() + Math.abs(flashLayer.getY()));
                }
                entity = new FlashActor(assetManager, batch, shapeRenderer, metaData, this);
                flashCache.put(metaData, entity);
                if (getPresenter().isAdd()) {
                    getPresenter().setAdd(false);
                    if (selectedEntity != null) {
                        selectedEntity.setSelected(false);
                    }
                    getPresenter().cancelSelectEntity();
                    selectedEntity = entity;
                    showLine = false;
                    selectedEntity.setSelected(true);
                    initScale = selectedEntity.getScaleX();
                    getPresenter().selectEntity(selectedEntity.getData());
                }
            }
            return entity;
        }
    }

    /**
     * Same lookup, add-mode placement and selection as initFlash, but for sound items; the y shift
     * reads flashLayer, and every scroll path in this screen gives flashLayer and soundLayer the
     * same move and clamp.
     */
    private FlashSoundActor initSound(FlashSoundMetaData metaData) {
        synchronized (soundCache) {
            FlashSoundActor entity = soundCache.get(metaData);
            if (entity == null && isInit()) {
                if (getPresenter().isAdd()) {
                    metaData.setY((stage.getViewport().getWorldHeight() / 2) + 10 + metaData.getY() + Math.abs(flashLayer.getY()));
                }
                entity = new FlashSoundActor(assetManager, batch, shapeRenderer, metaData);
                soundCache.put(metaData, entity);
                if (getPresenter().isAdd()) {
                    getPresenter().setAdd(false);
                    if (selectedEntity != null) {
                        selectedEntity.setSelected(false);
                    }
                    getPresenter().cancelSelectEntity();
                    selectedEntity = entity;
                    showLine = false;
                    selectedEntity.setSelected(true);
                    initScale = selectedEntity.getScaleX();
                    getPresenter().selectEntity(selectedEntity.getData());
                }
            }
            return entity;
        }
    }

    /**
     * Music counterpart of initFlash; unlike FlashActor, the sound and music actors get no
     * callback reference to this screen.
     */
    private FlashMusicActor initMusic(FlashMusicMetaData metaData) {
        synchronized (musicCache) {
            FlashMusicActor entity = musicCache.get(metaData);
            if (entity == null && isInit()) {
                if (getPresenter().isAdd()) {
                    metaData.setY((stage.getViewport().getWorldHeight() / 2) + 10 + metaData.getY() + Math.abs(flashLayer.getY()));
                }
                entity = new FlashMusicActor(assetManager, batch, shapeRenderer, metaData);
                musicCache.put(metaData, entity);
                if (getPresenter().isAdd()) {
                    getPresenter().setAdd(false);
                    if (selectedEntity != null) {
                        selectedEntity.setSelected(false);
                    }
                    getPresenter().cancelSelectEntity();
                    selectedEntity = entity;
                    showLine = false;
                    selectedEntity.setSelected(true);
                    initScale = selectedEntity.getScaleX();
                    getPresenter().selectEntity(selectedEntity.getData());
                }
            }
            return entity;
        }
    }

    @Override
    public void render(float delta) {
        // Sound playback is driven by the presenter's sound data plus the one-shot isPlaySound
        // flag; the flag is cleared here so each request starts only one load.
        if ((getPresenter() != null && getPresenter().getSoundData() != null)) {
            if (getPresenter().isPlaySound()) {
                ResourceFlashMusicInfo soundData = getPresenter().getSoundData();
                soundLength = soundData.length;
                stateTime = 0;
                if (playSound != null) {
                    playSound.stop();
                }
                playSound = null;
                getPresenter().setPlaySound(false);
                // Loads from the local public directory or the fixed remote url, bound to the
                // presenter's lifecycle, and plays 300 ms after the load emits; playSound stays
                // null until then.
                assetManager.loadSound(
                        FileUtil.getFile(FileUtil.getServerPublicDir(), soundData.url).getAbsolutePath(),
                        QiniuUtil.fixQiniuPublicUrl(soundData.url)
                ).compose(getPresenter().<Sound>bindToLifecycle())
                        .delay(300, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Sound>() {
                            @Override
                            public void accept(Sound sound) {
                                playSound = sound;
                                playSound.play();
                            }
                        });
            }
            // Compares elapsed frame time with the sound's length; a soundLength of 2 is passed
            // after just over 2 seconds of frame deltas, and clearing the presenter's sound data
            // then stops this block from running.
            if (stateTime > soundLength) {
                stateTime = 0;
                soundLength = 0;
                getPresenter().setSoundData(null);
                playSound = null;
            } else {
                stateTime += Gdx.graphics.getDeltaTime();
            }
        }

        if (getPresenter() != null) {
            if (getPresenter().getPlayMusicData() != null) {
                // Reports the playback position to the presenter every frame while music data is
                // set, rounded up to a whole number; 12.2 becomes 13.
                int currentMusicProgress = (int) Math.ceil(assetManager.getMusicPosition());
                getPresenter().changeMusicP(currentMusicProgress);
                String id = getPresenter().getPlayMusicData().music_id;
                String url = getPresenter().getPlayMusicData().music_url;
                // A non-empty id and url that differ from bgId start a new track and mark the
                // tapped actor as playing; otherwise any pending status command acts on the
                // current track.
                if (!TPUtil.isStrEmpty(id) && !TPUtil.isStrEmpty(url) && !bgId.equals(id)) {
                    bgId = id;
                    FlashMusicData musicData = getPresenter().getPlayMusicData();
                    assetManager.playMusic(
                            FileUtil.getFile(FileUtil.getServerPublicDir(), musicData.music_url).getAbsolutePath(),
                            QiniuUtil.fixQiniuPublicUrl(musicData.music_url), false);
                    getPresenter().playMusic();
                    getPresenter().setMusicStatus(null);
                    setMusicActorStatus(id, FlashMusicStatus.PLAY);
                } else {
                    if (getPresenter().getMusicStatus() != null) {
                        switch (getPresenter().getMusicStatus()) {
                            case PLAY:
                                assetManager.continuePlayMusic();
                                getPresenter().setMusicStatus(null);
                                setMusicActorStatus(id, FlashMusicStatus.PLAY);
                                break;
                            case PAUSE:
                                assetManager.pauseMusic();
                                getPresenter().setMusicStatus(null);
                                setMusicActorStatus(id, FlashMusicStatus.PAUSE);
                                break;
                            // CHANGE seeks to the presenter's progress and leaves PLAY pending, so
                            // on the next frame the PLAY case resumes playback.
                            case CHANGE:
                                assetManager.setMusicPosition(getPresenter().getMusicProgress());
                                getPresenter().setMusicStatus(FlashMusicStatus.PLAY);
                                break;
                        }
                    }
                }
            } else {
                // With no music data, playback is stopped and the tapped music actor is reset to
                // STOP on every such frame.
                isSelectMusicPlay = false;
                assetManager.stopMusic();
                if (playMusicActor != null) playMusicActor.setMusicStatus(FlashMusicStatus.STOP);
                playMusicActor = null;
            }
        }

        // Blocks are updated before the item layers so those layers can copy leftLayer's height,
        // which the block rebuild sets.
        onCreateBlock();

        soundLayer.setHeight(leftLayer.getHeight());

        // A changed timestamp with no selected metadata and no pending add drops the selection and
        // hides the menus. This check must run before the rebuild below, because the rebuild
        // stores the new timestamp and the check would then no longer match.
        if (getPresenter() != null && getPresenter().getLastSoundChangedTime() != lastSoundChangedTime &&
                getPresenter().getCurrentSelectedMetaData() == null && !getPresenter().isAdd()) {
            if (selectedEntity != null) {
                selectedEntity.setSelected(false);
            }
            isDragScaleMenu = false;
            showLine = true;
            selectedEntity = null;
            updateMenuActor();
        }

        if (getPresenter() != null && getPresenter().getLastSoundChangedTime() != lastSoundChangedTime &&
                getPresenter().getAllSounds() != null) {
            // Rebuilds the layer from the presenter's full list using cached actors, then stores
            // the timestamp so the rebuild happens once per change; if a selection survives, its
            // menus are repositioned.
            soundLayer.clear();
            for (FlashSoundMetaData metaData : getPresenter().getAllSounds()) {
                FlashSoundActor actor = initSound(metaData);
                actor.onMetaDataChanged();
                soundLayer.addActor(actor);
            }
            lastSoundChangedTime = getPresenter().getLastSoundChangedTime();
            if (selectedEntity != null) {
                updateMenuActor();
            }
        }

        musicLayer.setHeight(leftLayer.getHeight());

        // Same selection reset as for sounds, keyed on the music timestamp.
        if (getPresenter() != null && getPresenter().getLastMusicChangedTime() != lastMusicChangedTime &&
                getPresenter().getCurrentSelectedMetaData() == null && !getPresenter().isAdd()) {
            if (selectedEntity != null) {
                selectedEntity.setSelected(false);
            }
            isDragScaleMenu = false;
            showLine = true;
            selectedEntity = null;
            updateMenuActor();
        }

        // Music layer rebuild, following the same steps as the sound layer.
        if (getPresenter() != null && getPresenter().getLastMusicChangedTime() != lastMusicChangedTime &&
                getPresenter().getAllMusics() != null) {
            musicLayer.clear();
            for (FlashMusicMetaData metaData : getPresenter().getAllMusics()) {
                FlashMusicActor actor = initMusic(metaData);
                actor.onMetaDataChanged();
                musicLayer.addActor(actor);
            }
            lastMusicChangedTime = getPresenter().getLastMusicChangedTime();
            if (selectedEntity != null) {
                updateMenuActor();
            }
        }

        flashLayer.setHeight(leftLayer.getHeight());

        // Same selection reset, keyed on the flash timestamp.
        if (getPresenter() != null && getPresenter().getLastFlashChangedTime() != lastFlashChangedTime &&
                getPresenter().getCurrentSelectedMetaData() == null && !getPresenter().isAdd()) {
            if (selectedEntity != null) {
                selectedEntity.setSelected(false);
            }
            isDragScaleMenu = false;
            showLine = true;
            selectedEntity = null;
            updateMenuActor();
        }

        // Flash layer rebuild; during this loop, a new actor in add mode becomes the selection
        // through initFlash.
        if (getPresenter() != null && getPresenter().getLastFlashChangedTime() != lastFlashChangedTime &&
                getPresenter().getAllFlashs() != null) {
            flashLayer.clear();
            for (FlashMetaData metaData : getPresenter().getAllFlashs()) {
                FlashActor actor = initFlash(metaData);
                actor.onMetaDataChanged();
                flashLayer.addActor(actor);
            }
            lastFlashChangedTime = getPresenter().getLastFlashChangedTime();
            if (selectedEntity != null) {
                updateMenuActor();
            }
        }

        // Decays the fling velocity before using it, then scrolls by velocity times delta; velY
        // 500 becomes 450 and moves 7.5 units at a delta of 1/60.
        if (isFling) {
            velX *= FLING_RATE;
            velY *= FLING_RATE;

            // Values under 0.01 snap to zero so the fling ends instead of decaying forever.
            if (Math.abs(velX) < 0.01f) velX = 0f;
            if (Math.abs(velY) < 0.01f) velY = 0f;

            if (velX == 0f && velY == 0f) {
                isFling = false;
            } else {
                onFlingDistance(velX * delta, velY * delta);
            }
        }

        lineActor.setVisible(showLine);

        super.render(delta);
        stage.render(delta);
    }

    /**
     * Rebuilds the whole block column when the presenter's block timestamp changes; otherwise it
     * only adjusts which blocks are attached to leftLayer, so that just the blocks overlapping the
     * visible range are drawn. The range runs from -leftLayer.y to that plus the world height, so
     * leftLayer at -500 with world height 828 gives 500 to 1328.
     */
    private void onCreateBlock() {
        if (getPresenter() != null && getPresenter().getLastBlockChangedTime() != lastBlockChangedTime &&
                getPresenter().getAllFlashBlockData() != null) {
            synchronized (blockCache) {
                // Blocks currently in use are put back into the cache before the lists and the
                // layers are cleared, so the rebuild below can reuse them through initBlock.
                for (BgEntity entity : currentBlocks) {
                    if (!blockCache.containsValue(entity)) {
                        blockCache.put(entity.getData(), entity);
                    }
                }
                // Both columns and both lists start empty, and blocks are attached again below
                // only if they are visible.
                leftLayer.clearChildren();
                rightLayer.clearChildren();
                currentBlocks.clear();
                attachBlocks.clear();

                List<FlashBlockData> datas = getPresenter().getAllFlashBlockData();
                totalBlockHeight = 0;
                float fromY = -leftLayer.getY();
                float toY = -leftLayer.getY() + stage.getViewport().getWorldHeight();
                for (FlashBlockData data : datas) {
                    // Each block gets new data built from its presenter entry, so a cached actor
                    // is found only when initBlock's map holds an equal key.
                    BgEntityData blockData = new BgEntityData("", data.block_width, data.block_height, data.block_filename);
                    BgEntity entity = initBlock(blockData);
                    entity.onMetaDataChanged();
                    // Blocks stack from y 0 in list order: heights 600 and 800 place the second
                    // block at 600 and make the total 1400.
                    entity.setY(totalBlockHeight);
                    totalBlockHeight += data.block_height;
                    currentBlocks.add(entity);
                    // only blocks overlapping the visible range are attached to the layer
                    float lessY = entity.getY();
                    float greatY = entity.getY() + entity.getHeight();
                    // Three overlap cases: the block straddles the top of the range, lies wholly
                    // inside it, or straddles the bottom. A block taller than the whole range
                    // matches the first case.
                    if ((lessY <= fromY && greatY > fromY) ||
                            (lessY >= fromY && greatY <= toY) ||
                            (lessY < toY && greatY >= toY)) {
                        attachBlocks.add(entity);
                        leftLayer.addActor(entity);
                    }
                    // Thumbnail size is the block size times 0.157, rounded up; a 640 by 600 block
                    // gives 101 by 95.
                    int width = (int) Math.ceil(data.block_width * 0.157f);
                    int height = (int) Math.ceil(data.block_height * 0.157f);
                    BgEntityData bgEntityData = new BgEntityData("", width, height, data.block_filename);
                    // Thumbnails are new, untouchable actors on every rebuild and are not cached.
                    BgEntity bgEntity = new BgEntity(assetManager, batch, shapeRenderer, bgEntityData);
                    bgEntity.setTouchable(Touchable.disabled);
                    // Thumbnail y is the block's top, totalBlockHeight minus its own height, times
                    // 0.156; a block starting at 600 gives 93.6.
                    bgEntity.setY(0.156f * (totalBlockHeight - data.block_height));
                    rightLayer.addActor(bgEntity);
                    // Recomputed for each block, so after the loop it reflects the full column: a
                    // total of 1400 with world height 828 gives 672.
                    scrollHeight = totalBlockHeight - stage.getViewport().getWorldHeight() + 100;
                }
                leftLayer.setHeight(totalBlockHeight);
                totalRightHeight = totalBlockHeight * 0.157f;
                rightLayer.setHeight(totalRightHeight);
                // Prunes cache entries whose key reports isDispose, after the rebuild has taken
                // the actors it needs.
                for (Iterator<Map.Entry<BgEntityData, BgEntity>> it = blockCache.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<BgEntityData, BgEntity> entry = it.next();
                    if (entry.getKey().isDispose()) {
                        it.remove();
                    }
                }
            }
            // Stored after the lock is released; on every other frame the else branch below runs.
            lastBlockChangedTime = getPresenter().getLastBlockChangedTime();
        } else {
            synchronized (blockCache) {
                float fromY = -leftLayer.getY();
                float toY = -leftLayer.getY() + stage.getViewport().getWorldHeight();
                // Adjusts the attached run at both ends instead of rescanning, which depends on
                // attachBlocks staying an ordered, contiguous slice of currentBlocks.
                if (attachBlocks.size() > 0) {
                    BgEntity entity = attachBlocks.get(0);
                    // The run's first block starts below the top of the range, so earlier blocks
                    // are prepended until one starts at or above fromY.
                    if (entity.getY() > fromY) {
                        int index = currentBlocks.indexOf(entity) - 1;
                        for (; index >= 0; index--) {
                            BgEntity e = currentBlocks.get(index);
                            attachBlocks.add(0, e);
                            leftLayer.addActor(e);
                            if (e.getY() <= fromY) {
                                break;
                            }
                        }
                    } else {
                        // Otherwise, blocks at the front that end at or above fromY have scrolled
                        // out and are detached one by one.
                        while (entity != null) {
                            float y = entity.getY() + entity.getHeight();
                            if (y <= fromY) {
                                attachBlocks.remove(entity);
                                entity.remove();
                                entity = attachBlocks.size() > 0 ? attachBlocks.get(0) : null;
                            } else {
                                break;
                            }
                        }
                    }
                    if (attachBlocks.size() > 0) {
                        BgEntity entity1 = attachBlocks.get(attachBlocks.size() - 1);
                        // The run's last block ends above the bottom of the range, so later blocks
                        // are appended until one extends past toY.
                        if ((entity1.getY() + entity1.getHeight()) < toY) {
                            int index = currentBlocks.indexOf(entity1);
                            for (; (index + 1) < currentBlocks.size(); index++) {
                                BgEntity e = currentBlocks.get(index + 1);
                                attachBlocks.add(e);
                                leftLayer.addActor(e);
                                if ((e.getY() + e.getHeight()) > toY) {
                                    break;
                                }
                            }
                        } else {
                            // Otherwise, blocks at the back that start at or below toY are
                            // detached one by one.
                            while (entity1 != null) {
                                float y = entity1.getY();
                                if (y >= toY) {
                                    attachBlocks.remove(entity1);
                                    entity1.remove();
                                    entity1 = attachBlocks.size() > 0 ? attachBlocks.get(attachBlocks.size() - 1) : null;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // When the run is empty, every block is tested with the same overlap rule the
                    // rebuild uses.
                    for (BgEntity bgEntity : currentBlocks) {
                        float lessY = bgEntity.getY();
                        float greatY = bgEntity.getY() + bgEntity.getHeight();
                        if ((lessY <= fromY && greatY > fromY) ||
                                (lessY >= fromY && greatY <= toY) ||
                                (lessY < toY && greatY >= toY)) {
                            attachBlocks.add(bgEntity);
                            leftLayer.addActor(bgEntity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletion is delegated to the presenter; the actor leaves the screen only when a later layer
     * rebuild no longer lists its metadata.
     */
    public void removeEntity() {
        getPresenter().delSelectedEntityInCurrentBlock();
    }


    /**
     * Hides every menu actor, then shows the ones that fit the selection: delete and scale at
     * touch points 12 and 18 for flash items, delete at point 20 for sound and music items, and
     * the start, finish and dash markers for a flash item whose animation type is 1. All helpers
     * share one pooled Vector2, which is returned at the end.
     */
    private void updateMenuActor() {
        Vector2 vector2 = Pools.obtain(Vector2.class);
        deleteMenuActor.setVisible(false);
        scaleMenuActor.setVisible(false);
        if (selectedEntity != null && selectedEntity instanceof FlashActor) {
            setMenuActorPosition(vector2, deleteMenuActor, 12);
            setMenuActorPosition(vector2, scaleMenuActor, 18);
        }
        if (selectedEntity != null && (selectedEntity instanceof FlashSoundActor || selectedEntity instanceof FlashMusicActor)) {
            setMenuActorPosition(vector2, deleteMenuActor, 20);
        }

        startActor.setVisible(false);
        finishActor.setVisible(false);
        dashActor.setVisible(false);

        if (selectedEntity != null && selectedEntity.isSelected() && leftLayer != null) {
            if (selectedEntity instanceof FlashActor &&
                    ((FlashMetaData) selectedEntity.getData()).getAnimationType() == 1) {
                setStartActorPosition(vector2, startActor, 1);
                setFinishActorPosition(vector2, finishActor, 1);
                setDashActorPosition(vector2, dashActor, 1);
            }
        }
        Pools.free(vector2);
    }

    /**
     * Converts the selected entity's touch point to stage coordinates, centres the menu on it by
     * subtracting the menu's origin, and clamps the result inside leftLayer's rectangle; with
     * leftLayer at x 0 and width 640, a menu 48 wide keeps x between 0 and 592.
     */
    private void setMenuActorPosition(Vector2 vector2, Actor menuActor, int index) {
        if (selectedEntity != null && selectedEntity.isSelected() && leftLayer != null) {
            selectedEntity.localToAscendantCoordinates(stage.getRoot(), vector2.set(selectedEntity.getTouchableX(index), selectedEntity.getTouchableY(index)));
            vector2.x = vector2.x - menuActor.getOriginX();
            vector2.y = vector2.y - menuActor.getOriginY();
            if (vector2.x < leftLayer.getX()) {
                vector2.x = leftLayer.getX();
            }
            if (vector2.x > leftLayer.getWidth() - menuActor.getWidth() + leftLayer.getX()) {
                vector2.x = leftLayer.getWidth() - menuActor.getWidth() + leftLayer.getX();
            }
            if (vector2.y < leftLayer.getY()) {
                vector2.y = leftLayer.getY();
            }
            if (vector2.y > (leftLayer.getY() + leftLayer.getHeight()) - menuActor.getHeight()) {
                vector2.y = (leftLayer.getY() + leftLayer.getHeight()) - menuActor.getHeight();
            }
            menuActor.setPosition(vector2.x, vector2.y);
            menuActor.setVisible(true);
        } else {
            menuActor.setVisible(false);
        }
    }

    /**
     * Shows the start marker centred on the entity's origin only when the animation has a non-zero
     * move offset; the index argument is not read.
     */
    private void setStartActorPosition(Vector2 vector2, Actor menuActor, int index) {
        if (selectedEntity != null && selectedEntity.isSelected() && leftLayer != null) {
            FlashEntity flashEntity = ((FlashMetaData)selectedEntity.getData()).getFlashEntity();
            float offsetX = flashEntity.animation.move_offset_x;
            float offsetY = flashEntity.animation.move_offset_y;
            if (Math.abs(offsetX) > 0 || Math.abs(offsetY) > 0) {
                selectedEntity.localToAscendantCoordinates(stage.getRoot(), vector2.set(selectedEntity.getOriginX(), selectedEntity.getOriginY()));
                vector2.x = vector2.x - menuActor.getOriginX();
                vector2.y = vector2.y - menuActor.getOriginY();
                menuActor.setPosition(vector2.x, vector2.y);
                menuActor.setVisible(true);
            } else {
                menuActor.setVisible(false);
            }
        } else {
            menuActor.setVisible(false);
        }
    }

    /**
     * The finish marker uses the same origin point shifted by the move offset; offsets 40 and -20
     * place it 40 units toward larger x and 20 toward smaller y.
     */
    private void setFinishActorPosition(Vector2 vector2, Actor menuActor, int index) {
        if (selectedEntity != null && selectedEntity.isSelected() && leftLayer != null) {
            FlashEntity flashEntity = ((FlashMetaData)selectedEntity.getData()).getFlashEntity();
            float offsetX = flashEntity.animation.move_offset_x;
            float offsetY = flashEntity.animation.move_offset_y;
            if (Math.abs(offsetX) > 0 || Math.abs(offsetY) > 0) {
                selectedEntity.localToAscendantCoordinates(stage.getRoot(), vector2.set(selectedEntity.getOriginX(), selectedEntity.getOriginY()));
                vector2.x = vector2.x - menuActor.getOriginX() + offsetX;
                vector2.y = vector2.y - menuActor.getOriginY() + offsetY;
                menuActor.setPosition(vector2.x, vector2.y);
                menuActor.setVisible(true);
            } else {
                menuActor.setVisible(false);
            }
        } else {
            menuActor.setVisible(false);
        }
    }

    /**
     * Anchors the dash at the entity's touch point and stretches and rotates it toward the move
     * target, which is the origin plus the offset. Its length is the straight distance, so an
     * anchor at (100, 200) and a target at (130, 240) give 50.
     */
    private void setDashActorPosition(Vector2 vector2, Actor menuActor, int index) {
        if (selectedEntity != null && selectedEntity.isSelected() && leftLayer != null) {
            FlashEntity flashEntity = ((FlashMetaData)selectedEntity.getData()).getFlashEntity();
            float offsetX = flashEntity.animation.move_offset_x;
            float offsetY = flashEntity.animation.move_offset_y;
            if (Math.abs(offsetX) > 0 || Math.abs(offsetY) > 0) {
                selectedEntity.localToAscendantCoordinates(stage.getRoot(), vector2.set(selectedEntity.getOriginX(), selectedEntity.getOriginY()));
                vector2.x += offsetX;
                vector2.y += offsetY;
                Vector2 origin = Pools.obtain(Vector2.class);
                // The origin is set before it is read, so the anchor subtraction below uses the
                // updated origin.
                menuActor.setOrigin(8);
                selectedEntity.localToAscendantCoordinates(stage.getRoot(), origin.set(selectedEntity.getTouchableX(index), selectedEntity.getTouchableY(index)));
                origin.x = origin.x - menuActor.getOriginX();
                origin.y = origin.y - menuActor.getOriginY();
                menuActor.setPosition(origin.x, origin.y);
                // 计算角度
                double angle = 0;
                if (origin.x <= vector2.x) {
                    if (origin.y > vector2.y) {
                        if (vector2.x == origin.x) {
                            //垂直
                            angle = -Math.PI / 2 + Math.PI * 2;
                        } else if (origin.y == vector2.y) {
                            //水平
                            angle = 0;
                        } else {
                            angle = -Math.atan((vector2.y - origin.y) / (origin.x - vector2.x));
                        }
                    } else {
                        if (vector2.x == origin.x) {
                            //垂直
                            angle = Math.PI / 2;
                        } else if (origin.y == vector2.y) {
                            //水平
                            angle = 0;
                        } else {
                            angle = -Math.atan((origin.x - vector2.x) / (origin.y - vector2.y));
                            angle = angle + Math.PI / 2;
                        }
                    }
                } else {
                    if (vector2.y > origin.y) {
                        if (vector2.x == origin.x) {
                            //垂直
                            angle = -Math.PI / 2 + Math.PI;
                        } else if (origin.y == vector2.y) {
                            //水平
                            angle = 0;
                        } else {
                            angle = Math.atan((vector2.y - origin.y) / (vector2.x - origin.x));
                            angle = angle + Math.PI;
                        }
                    } else {
                        if (vector2.x == origin.x) {
                            //垂直
                            angle = -Math.PI / 2;
                        } else if (origin.y == vector2.y) {
                            //水平
                            angle = Math.PI;
                        } else {
                            angle = Math.atan((vector2.x - origin.x) / (origin.y - vector2.y));
                            angle = angle - Math.PI / 2;
                        }
                    }
                }

                double angleLength;
                double lengthX = vector2.x - origin.x;
                double lengthY = vector2.y - origin.y;
                angleLength = Math.sqrt(lengthX * lengthX + lengthY * lengthY);
                DashActor dashActor = (DashActor) menuActor;
                dashActor.setRegionWidth((float) angleLength);
                menuActor.setHeight(10);
                // setRotation takes degrees, hence 180 times the angle over π.
                menuActor.setRotation((float) (180 * (angle / Math.PI)));
                // The second pooled vector is returned here; the first one belongs to
                // updateMenuActor.
                Pools.free(origin);
                menuActor.setVisible(true);
            } else {
                menuActor.setVisible(false);
            }
        } else {
            menuActor.setVisible(false);
        }
    }

    /**
     * Fling scrolls only when nothing is selected and no scale drag is active. All four main
     * layers move by velocityY and clamp to the range from -scrollHeight to 0. While the circle is
     * at the top, the strip moves the same way by 103/640 of that amount; once the strip's bottom
     * is in view, the circle moves the opposite way instead. velocityY -64 moves the layers by -64
     * and the strip by -10.3.
     */
    private void onFlingDistance(float velocityX, float velocityY) {
        if (selectedEntity != null) return;
        if (isDragScaleMenu) return;
        leftLayer.moveBy(0, velocityY);
        if (leftLayer.getY() > 0) {
            leftLayer.setY(0);
        } else if (leftLayer.getY() < -scrollHeight) {
            leftLayer.setY(-scrollHeight);
        }

        flashLayer.moveBy(0, velocityY);
        if (flashLayer.getY() > 0) {
            flashLayer.setY(0);
        } else if (flashLayer.getY() < -scrollHeight) {
            flashLayer.setY(-scrollHeight);
        }

        soundLayer.moveBy(0, velocityY);
        if (soundLayer.getY() > 0) {
            soundLayer.setY(0);
        } else if (soundLayer.getY() < -scrollHeight) {
            soundLayer.setY(-scrollHeight);
        }

        musicLayer.moveBy(0, velocityY);
        if (musicLayer.getY() > 0) {
            musicLayer.setY(0);
        } else if (musicLayer.getY() < -scrollHeight) {
            musicLayer.setY(-scrollHeight);
        }

        float detlaY = -velocityY * 103 / 640;
        // start is always 0, and maxScrollHeight is how far the strip can move before its bottom
        // meets the world's bottom edge.
        float start = stage.getViewport().getWorldHeight() * 0;
        float end = start + stage.getViewport().getWorldHeight();
        float maxScrollHeight = totalRightHeight - end;
        // The strip scrolls only while it is taller than the world and the circle sits at its top.
        if (totalRightHeight > end && mCircleActor.getY() <= 0) {
            rightLayer.moveBy(0, -detlaY);
            if (rightLayer.getY() > start) {
                rightLayer.setY(start);
            } else if (rightLayer.getY() < -maxScrollHeight) {
                rightLayer.setY(-maxScrollHeight);
            }
        }
        // The circle is kept inside the strip's visible height; with world height 828 and strip
        // height 300, it stays between 0 and 300.
        if (rightLayer.getY() + totalRightHeight <= stage.getViewport().getWorldHeight()) {
            float height = Math.min(stage.getViewport().getWorldHeight(), rightLayer.getHeight());
            mCircleActor.moveBy(0, detlaY);
            float bottom = mCircleActor.getY() + mCircleActor.getHeight();
            if (mCircleActor.getY() < 0) {
                mCircleActor.setY(0);
            } else if (bottom > height) {
                mCircleActor.setY(height - mCircleActor.getHeight());
            }
        }
    }

    @Override
    public boolean longPress(ActorGestureListener listener, Actor target, float x, float y) {
        return false;
    }

    @Override
    public void touchDown(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        event.stop();
        isFling = false;
        isDragScaleMenu = false;
        if (pointer == 0 && selectedEntity != null && selectedEntity.isSelected()) {
            initScale = selectedEntity.getScaleX();
            if (listener.getTouchDownTarget() == scaleMenuActor) {
                isDragScaleMenu = true;
                downX = x;
                downY = y;
                Vector2 vector2 = Pools.obtain(Vector2.class);
                vector2.set(selectedEntity.getOriginX(), selectedEntity.getOriginY());
                selectedEntity.localToStageRootCoordinates(vector2);
                originX = vector2.x;
                originY = vector2.y;
                Pools.free(vector2);
            }
        }

    }

    @Override
    public void touchUp(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        // After any touch while something is selected, the presenter shows the selection's submenu
        // again; pan hides it while the entity is dragged.
        if (selectedEntity != null) {
            getPresenter().showCurrentChildrenMenu();
        }
    }

    @Override
    public void tap(ActorGestureListener listener, InputEvent event, float x, float y, int count, int button) {
        if (listener.getTouchDownTarget() != null && listener.getTouchDownTarget() instanceof Layer) {
            float start = stage.getViewport().getWorldHeight() * 0;
            float end = start + stage.getViewport().getWorldHeight();
            float maxScrollHeight = totalRightHeight - end;
            float distanceY = y;
            // While the strip still reaches past the world's bottom and the circle is at the top,
            // the strip moves to -y, clamped, and the part lost to the clamp is taken out of
            // distanceY; y 500 with maxScrollHeight 200 clamps the strip at -200 and leaves 300.
            if ((rightLayer.getY() + totalRightHeight >= stage.getViewport().getWorldHeight()) && mCircleActor.getY() <= 0) {
                rightLayer.setY(-distanceY);
                if (rightLayer.getY() > start) {
                    rightLayer.setY(start);
                    distanceY -= start;
                } else if (rightLayer.getY() < -maxScrollHeight) {
                    distanceY -= maxScrollHeight;
                    rightLayer.setY(-maxScrollHeight);
                }
                float temp = distanceY * 640 / 103;

                leftLayer.setY(-temp);
                if (leftLayer.getY() > 0) {
                    leftLayer.setY(0);
                } else if (leftLayer.getY() < -scrollHeight) {
                    leftLayer.setY(-scrollHeight);
                }

                flashLayer.setY(-temp);
                if (flashLayer.getY() > 0) {
                    flashLayer.setY(0);
                } else if (flashLayer.getY() < -scrollHeight) {
                    flashLayer.setY(-scrollHeight);
                }

                soundLayer.setY(-temp);
                if (soundLayer.getY() > 0) {
                    soundLayer.setY(0);
                } else if (soundLayer.getY() < -scrollHeight) {
                    soundLayer.setY(-scrollHeight);
                }

                musicLayer.setY(-temp);
                if (musicLayer.getY() > 0) {
                    musicLayer.setY(0);
                } else if (musicLayer.getY() < -scrollHeight) {
                    musicLayer.setY(-scrollHeight);
                }
            }
            // Once the strip's bottom is in view, the circle moves to the remaining distance, and
            // the main layers follow the circle plus the strip's own offset scaled by 640/103: the
            // circle at 300 with the strip at -200 gives (300 + 200) × 640 / 103 ≈ 3106.8.
            if (rightLayer.getY() + totalRightHeight <= stage.getViewport().getWorldHeight()) {
                mCircleActor.setY(distanceY);
                float height = Math.min(stage.getViewport().getWorldHeight(), rightLayer.getHeight());
                float bottom = mCircleActor.getY() + mCircleActor.getHeight();
                if (mCircleActor.getY() < 0) {
                    mCircleActor.setY(0);
                } else if (bottom > height) {
                    mCircleActor.setY(height - mCircleActor.getHeight());
                }
                float temp = (distanceY + (rightLayer.getY() < 0 ? Math.abs(rightLayer.getY()) : 0)) * 640 / 103;

                leftLayer.setY(-temp);
                if (leftLayer.getY() > 0) {
                    leftLayer.setY(0);
                } else if (leftLayer.getY() < -scrollHeight) {
                    leftLayer.setY(-scrollHeight);
                }
                flashLayer.setY(-temp);
                if (flashLayer.getY() > 0) {
                    flashLayer.setY(0);
                } else if (flashLayer.getY() < -scrollHeight) {
                    flashLayer.setY(-scrollHeight);
                }
                soundLayer.setY(-temp);
                if (soundLayer.getY() > 0) {
                    soundLayer.setY(0);
                } else if (soundLayer.getY() < -scrollHeight) {
                    soundLayer.setY(-scrollHeight);
                }
                musicLayer.setY(-temp);
                if (musicLayer.getY() > 0) {
                    musicLayer.setY(0);
                } else if (musicLayer.getY() < -scrollHeight) {
                    musicLayer.setY(-scrollHeight);
                }
            }
        } else {
            // Deletion goes through the presenter, and the tap continues through the checks below.
            if (listener.getTouchDownTarget() == deleteMenuActor) {
                removeEntity();
            }
            // Tapping anything other than the selected entity asks the presenter to drop the
            // selection; the screen's own reference is cleared when a later timestamp change
            // arrives with nothing selected.
            if (selectedEntity != null && selectedEntity != listener.getTouchDownTarget()) {
                getPresenter().cancelSelectEntity();
            }
            // Tapping the selected music item toggles it: if it is playing, it pauses; otherwise
            // every music actor is marked stopped and the presenter is asked to play this item,
            // which render starts once it sees the new id. An item with no file url stops music
            // instead.
            if (selectedEntity != null && selectedEntity instanceof FlashMusicActor &&
                    listener.getTouchDownTarget() == selectedEntity) {
                if (!TPUtil.isStrEmpty(((FlashMusicActor) selectedEntity).getData().getFileUrl())) {
                    isSelectMusicPlay = true;
                    playMusicActor = (FlashMusicActor) selectedEntity;
                    if (playMusicActor.getMusicStatus() == FlashMusicStatus.PLAY) {
                        getPresenter().pauseActorMusic();
                    } else {
                        for (FlashMusicActor actor : musicCache.values()) {
                            actor.setMusicStatus(FlashMusicStatus.STOP);
                        }
                        getPresenter().showMusic(((FlashMusicActor) selectedEntity).getData());
                    }
                } else {
                    isSelectMusicPlay = false;
                    getPresenter().closeMusic();
                    assetManager.stopMusic();
                }
            }
            // Selects an enabled flash, sound or music actor other than the current selection. The
            // old one is deselected at once, and the new one is selected 300 ms later through the
            // presenter's loading and lifecycle binding, which then repositions the menus and
            // reports the data.
            if (listener.getTouchDownTarget() != null && (listener.getTouchDownTarget() instanceof FlashActor ||
                    listener.getTouchDownTarget() instanceof FlashSoundActor ||
                    listener.getTouchDownTarget() instanceof FlashMusicActor) &&
                    ((IEntity) listener.getTouchDownTarget()).isEnable() &&
                    (selectedEntity == null || selectedEntity != listener.getTouchDownTarget())) {
                if (selectedEntity != null) {
                    selectedEntity.setSelected(false);
                }
                Observable.just(listener.getTouchDownTarget())
                        .compose(getPresenter().<Actor>bindLoadingAndLife())
                        .delay(300, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Actor>() {
                            @Override
                            public void accept(Actor actor) {
                                selectedEntity = (AbsMetaGroup) actor;
                                showLine = false;
                                selectedEntity.setSelected(true);
                                initScale = selectedEntity.getScaleX();
                                updateMenuActor();
                                getPresenter().selectEntity(selectedEntity.getData());
                            }
                        });
            }
        }
    }

    @Override
    public void fling(ActorGestureListener listener, InputEvent event, float velocityX, float velocityY, int button) {
        if (totalBlockHeight <= stage.getViewport().getWorldHeight()) return;
        isFling = true;
        velX = velocityX;
        velY = velocityY;
    }

    @Override
    public void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY) {
        if (selectedEntity == null) {
            float start = stage.getViewport().getWorldHeight() * 0;
            float end = start + stage.getViewport().getWorldHeight();
            float maxScrollHeight = totalRightHeight - end;
            if (totalBlockHeight <= stage.getViewport().getWorldHeight()) return;
            if (listener.getTouchDownTarget() != null && listener.getTouchDownTarget() instanceof Layer) {
                // A strip drag moves the strip while it reaches past the bottom and the circle is
                // at the top, then moves the circle against the drag once the strip's bottom is in
                // view; in both cases the main layers move too.
                if ((rightLayer.getY() + totalRightHeight >= stage.getViewport().getWorldHeight()) && mCircleActor.getY() <= 0) {
                    rightLayer.moveBy(0, deltaY);
                    if (rightLayer.getY() > start) {
                        rightLayer.setY(start);
                    } else if (rightLayer.getY() < -maxScrollHeight) {
                        rightLayer.setY(-maxScrollHeight);
                    }
                    float temp = deltaY * 640 / 103;
                    leftLayer.moveBy(0, temp);
                    if (leftLayer.getY() > 0) {
                        leftLayer.setY(0);
                    } else if (leftLayer.getY() < -scrollHeight) {
                        leftLayer.setY(-scrollHeight);
                    }

                    flashLayer.moveBy(0, temp);
                    if (flashLayer.getY() > 0) {
                        flashLayer.setY(0);
                    } else if (flashLayer.getY() < -scrollHeight) {
                        flashLayer.setY(-scrollHeight);
                    }

                    soundLayer.moveBy(0, temp);
                    if (soundLayer.getY() > 0) {
                        soundLayer.setY(0);
                    } else if (soundLayer.getY() < -scrollHeight) {
                        soundLayer.setY(-scrollHeight);
                    }

                    musicLayer.moveBy(0, temp);
                    if (musicLayer.getY() > 0) {
                        musicLayer.setY(0);
                    } else if (musicLayer.getY() < -scrollHeight) {
                        musicLayer.setY(-scrollHeight);
                    }
                }
                if (rightLayer.getY() + totalRightHeight <= stage.getViewport().getWorldHeight()) {
                    mCircleActor.moveBy(0, -deltaY);
                    float height = Math.min(stage.getViewport().getWorldHeight(), rightLayer.getHeight());
                    float bottom = mCircleActor.getY() + mCircleActor.getHeight();
                    if (mCircleActor.getY() < 0) {
                        mCircleActor.setY(0);
                    } else if (bottom > height) {
                        mCircleActor.setY(height - mCircleActor.getHeight());
                    }

                    float temp = deltaY * 640 / 103;
                    leftLayer.moveBy(0, temp);
                    if (leftLayer.getY() > 0) {
                        leftLayer.setY(0);
                    } else if (leftLayer.getY() < -scrollHeight) {
                        leftLayer.setY(-scrollHeight);
                    }

                    flashLayer.moveBy(0, temp);
                    if (flashLayer.getY() > 0) {
                        flashLayer.setY(0);
                    } else if (flashLayer.getY() < -scrollHeight) {
                        flashLayer.setY(-scrollHeight);
                    }

                    soundLayer.moveBy(0, temp);
                    if (soundLayer.getY() > 0) {
                        soundLayer.setY(0);
                    } else if (soundLayer.getY() < -scrollHeight) {
                        soundLayer.setY(-scrollHeight);
                    }

                    musicLayer.moveBy(0, temp);
                    if (musicLayer.getY() > 0) {
                        musicLayer.setY(0);
                    } else if (musicLayer.getY() < -scrollHeight) {
                        musicLayer.setY(-scrollHeight);
                    }
                }
            } else {
                leftLayer.moveBy(0, deltaY);
                if (leftLayer.getY() > 0) {
                    leftLayer.setY(0);
                } else if (leftLayer.getY() < -scrollHeight) {
                    leftLayer.setY(-scrollHeight);
                }

                flashLayer.moveBy(0, deltaY);
                if (flashLayer.getY() > 0) {
                    flashLayer.setY(0);
                } else if (flashLayer.getY() < -scrollHeight) {
                    flashLayer.setY(-scrollHeight);
                }

                soundLayer.moveBy(0, deltaY);
                if (soundLayer.getY() > 0) {
                    soundLayer.setY(0);
                } else if (soundLayer.getY() < -scrollHeight) {
                    soundLayer.setY(-scrollHeight);
                }

                musicLayer.moveBy(0, deltaY);
                if (musicLayer.getY() > 0) {
                    musicLayer.setY(0);
                } else if (musicLayer.getY() < -scrollHeight) {
                    musicLayer.setY(-scrollHeight);
                }

                // detlaY is the negated strip share: deltaY 64 gives -10.3, so the strip moves by
                // +10.3 along with the layers and the circle moves by -10.3 against them.
                float detlaY = -deltaY * 103 / 640;
                if (totalRightHeight > stage.getViewport().getWorldHeight() && mCircleActor.getY() <= 0) {
                    rightLayer.moveBy(0, -detlaY);
                    if (rightLayer.getY() > start) {
                        rightLayer.setY(start);
                    } else if (rightLayer.getY() < -maxScrollHeight) {
                        rightLayer.setY(-maxScrollHeight);
                    }
                }
                if (rightLayer.getY() + totalRightHeight <= stage.getViewport().getWorldHeight()) {
                    mCircleActor.moveBy(0, detlaY);
                    float height = Math.min(stage.getViewport().getWorldHeight(), rightLayer.getHeight());
                    float bottom = mCircleActor.getY() + mCircleActor.getHeight();
                    if (mCircleActor.getY() < 0) {
                        mCircleActor.setY(0);
                    } else if (bottom > height) {
                        mCircleActor.setY(height - mCircleActor.getHeight());
                    }
                }
            }
        }
        if (selectedEntity != null && leftLayer != null) {
            if (isDragScaleMenu && selectedEntity instanceof FlashActor) {

                // Scale follows the ratio of the current distance to the touch-down distance from
                // the entity's origin; 50 at touch-down and 75 now gives 1.5 times initScale.
                float scaleLength = Vector2.dst(x, y, originX, originY);
                float oldLength = Vector2.dst(downX, downY, originX, originY);
                float scaleTemp = (scaleLength / oldLength);

                selectedEntity.setScale(initScale * scaleTemp);

            } else {
                selectedEntity.moveBy(deltaX, deltaY);
                getPresenter().hideCurrentChildrenMenu();
            }

            // Menus are repositioned after every move or scale so they follow the entity.
            updateMenuActor();
        }
    }

    @Override
    public void zoom(ActorGestureListener listener, InputEvent event, float initialDistance, float distance) {
        if (selectedEntity != null && selectedEntity instanceof FlashActor) {
            selectedEntity.setScale(initScale * (distance / initialDistance));
            updateMenuActor();
        }
    }

    @Override
    public void pinch(ActorGestureListener listener, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

    }

    @Override
    public void onAnimationChange() {
        updateMenuActor();
    }

    /**
     * Updates the tapped music actor only when the playing id matches its resource id and the tap
     * started playback; with no tapped actor, the tap flag is cleared.
     */
    private void setMusicActorStatus(String id, FlashMusicStatus status) {
        if (playMusicActor != null) {
            if (id.equals(playMusicActor.getData().getResID()) && isSelectMusicPlay) playMusicActor.setMusicStatus(status);
        } else {
            isSelectMusicPlay = false;
        }
    }

}
