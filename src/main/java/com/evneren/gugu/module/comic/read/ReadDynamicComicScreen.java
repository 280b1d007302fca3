/*
 * Shows a scrolling dynamic comic on a libGDX stage. Each frame, render polls the presenter's
 * change time, and when it differs from the time recorded for a content kind it rebuilds the
 * header, the stacked comic blocks, and the flash, sound and music actors from the presenter's
 * lists, reusing actors cached per metadata object. Only blocks overlapping the visible window are
 * attached to the background layer: onCreateBlock lays them all out on a full rebuild and
 * otherwise adds or drops blocks at the window's edges. Pan and fling gestures, received through a
 * stage capture listener, move the four content layers together within fixed bounds, while the
 * menu layer with the music button stays put.
 */
package com.evneren.gugu.module.comic.read;

import android.support.annotation.Nullable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.comic.read.data.ReadBlockData;
import com.evneren.gugu.module.comic.read.entity.ReadBlockEntity;
import com.evneren.gugu.module.comic.read.entity.ReadMusicEntity;
import com.evneren.gugu.module.comic.read.entity.ReadSoundEntity;
import com.evneren.gugu.modules.creation.flash.FlashActor;
import com.evneren.gugu.modules.creation.flash.FlashLayer;
import com.evneren.gugu.modules.creation.flash.data.FlashMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashSoundMetaData;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.ActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.IActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.Layer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves both as the presenter's view and as the gesture target; the presenter may be null, so
 * each call site checks getPresenter() before using it.
 */
public class ReadDynamicComicScreen extends AbsScreen implements ReadComicPresenter.BaseReadComicView, IActorGestureListenerProxy {

    private ReadComicPresenter presenter;

    private AssetActor top;
    /**
     * One block actor per block data, so rebuilds reuse actors; entries whose data reports
     * isDispose are dropped at the end of each full rebuild.
     */
    private final HashMap<ReadBlockData, ReadBlockEntity> blockCache = new HashMap<>(); // 块缓存
    /**
     * Every block of the current list, in layout order from the first (smallest Y) to the last.
     */
    private final List<ReadBlockEntity> currentBlocks = new ArrayList<>(); // 当前块
    /**
     * Kept as a contiguous run of currentBlocks in the same order, so its first and last entries
     * are the blocks at the window's top and bottom edges.
     */
    private final List<ReadBlockEntity> attachBlocks = new ArrayList<>(); // 添加块缓存
    /**
     * Header height plus every block height from the last full rebuild; fling uses it to decide
     * whether scrolling is needed.
     */
    private float totalBlockHeight; // 总共显示的高度

    /**
     * Each stamp holds the presenter change time its part was last rebuilt for; starting at -1
     * lets the first differing presenter value trigger a build. lastBlockChangedTime is shared by
     * onCreateBlock and the flash rebuild.
     */
    private volatile long lastBlockChangedTime = -1; // 上次块发生变化的时间
    private volatile long lastTopChangedTime = -1; // 上次头部发生变化的时间
    private volatile long lastSoundChangedTime = -1; // 上次声音发生变化的时间
    private volatile long lastMusicChangedTime = -1; // 上次音乐发生变化的时间

    /**
     * Caches keyed by metadata object, so rebuilding a layer reuses the same actor and the header
     * Y shift is applied once per metadata.
     */
    private final HashMap<FlashMetaData, FlashActor> flashCache = new HashMap<>();
    private final HashMap<FlashSoundMetaData, ReadSoundEntity> soundCache = new HashMap<>();
    private final HashMap<FlashMusicMetaData, ReadMusicEntity> musicCache = new HashMap<>();

    private GuguStage stage;
    private Layer mBgLayer;
    private FlashLayer mFlashLayer;
    private FlashLayer mSoundLayer;
    private FlashLayer mMusicLayer;
    private Layer mMenuLayer;
    private AssetActor mBtnPlayMusic; // 播放音乐按钮
    /**
     * Button status for stopped playback; tap switches between it and status 100, which render
     * spins.
     */
    private static int MUSIC_STOP = 2;

    /**
     * Time of the last accepted music button tap, used to ignore taps within 500 ms.
     */
    private volatile long lastClickBtnTime = -1;

    @Override
    public @Nullable ReadComicPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(ReadComicPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void init(GuguAssetManager assetManager, Batch batch, ShapeRenderer shape) {

        // setToOrtho(true) makes y grow downward, so blocks stack with increasing Y and moving
        // further into the comic shifts the layers to negative Y.
        OrthographicCamera camera = new OrthographicCamera();
        camera.setToOrtho(true);
        // ExtendViewport keeps at least 640 by 800 world units and extends one dimension to fit
        // the screen; each layer takes the resulting world height as its first height.
        ExtendViewport viewport = new ExtendViewport(640, 800, camera);
        stage = new GuguStage(viewport, batch);
        stage.setDebugAll(false);

        mBgLayer = new Layer(assetManager, batch, shape, 1);
        mBgLayer.setWidth(640);
        mBgLayer.setHeight(stage.getViewport().getWorldHeight());
        // Layers are added in drawing order: background with header and blocks, then flash, sound,
        // music and finally the menu on top.
        stage.addActor(mBgLayer);

        // Header actor starting with zero height; status 98 selects the texture registered for it
        // on the next line.
        top = new AssetActor(assetManager, shape, "Images/Flash/pic_music_off.png", 640, 0);
        top.setStatusTexture(98, "Images/Flash/pic_music_on.png");
        mBgLayer.addActor(top);

        mFlashLayer = new FlashLayer(assetManager, batch, shape, 100);
        mFlashLayer.setWidth(640);
        mFlashLayer.setHeight(stage.getViewport().getWorldHeight());
        stage.addActor(mFlashLayer);

        mSoundLayer = new FlashLayer(assetManager, batch, shape, 101);
        mSoundLayer.setWidth(640);
        mSoundLayer.setHeight(stage.getViewport().getWorldHeight());
        stage.addActor(mSoundLayer);

        mMusicLayer = new FlashLayer(assetManager, batch, shape, 101);
        mMusicLayer.setWidth(640);
        mMusicLayer.setHeight(stage.getViewport().getWorldHeight());
        stage.addActor(mMusicLayer);

        mMenuLayer = new Layer(assetManager, batch, shape, 999);
        mMenuLayer.setWidth(640);
        mMenuLayer.setHeight(stage.getViewport().getWorldHeight());
        stage.addActor(mMenuLayer);

        // The button lives in the menu layer, which pan and fling never move, so it keeps a fixed
        // spot on screen.
        mBtnPlayMusic = new AssetActor(assetManager, shape, "Images/Movie/btn_music.png", 60, 60);
        mBtnPlayMusic.setStatusTexture(MUSIC_STOP, "Images/Movie/btn_music_pre.png");
        mBtnPlayMusic.setX(540);
        mBtnPlayMusic.setY(120);
        mMenuLayer.addActor(mBtnPlayMusic);

        // A capture listener sees touches before the hit actors do, so every gesture on the stage
        // reaches this screen's handlers.
        stage.addCaptureListener(new ActorGestureListenerProxy(this));

        super.init(assetManager, batch, shape);
    }

    @Override
    public void show() {
        super.show();
        // Routes touches to the stage; without it the gesture listener receives nothing.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {

        if (getPresenter() != null) {
            // A new presenter change time resets the header: music stops, and the button is shown,
            // unrotated and stopped, only when the presenter has any music or sound.
            if (lastTopChangedTime != getPresenter().getLastChangeTime()) {

                // 停止播放音乐
                assetManager.stopMusic();

                if (getPresenter().getMusicMetaDataList().size() > 0 || getPresenter().getSoundMetaDataList().size() > 0) {
                    top.setHeight(0);
                    top.setStatus(98); // 播放音乐

                    mBtnPlayMusic.setStatus(MUSIC_STOP);
                    mBtnPlayMusic.setVisible(true);
                    mBtnPlayMusic.setRotation(0);
                } else {
                    top.setHeight(0);
                    top.setStatus(100);

                    mBtnPlayMusic.setVisible(false);
                    mBtnPlayMusic.setRotation(0);
                }
                // Clearing also detaches every attached block; onCreateBlock re-attaches the
                // visible ones on its next full rebuild.
                mBgLayer.clear();
                mBgLayer.addActor(top);
                lastTopChangedTime = getPresenter().getLastChangeTime();
            }
        }

        // Nothing below the header is built, and the button does not spin, until top reports
        // ready.
        if (top.isReady()) {
            // Spins the button 5 degrees per frame while it is visible and in the playing status.
            if (mBtnPlayMusic.getStatus() == 100 && mBtnPlayMusic.isVisible()) {
                mBtnPlayMusic.rotateBy(5);
            }

            // Must run before the flash rebuild below: both compare against lastBlockChangedTime
            // and only the flash rebuild updates it, so running it later would skip the block
            // rebuild.
            onCreateBlock();

            // Sound, music and flash layers copy the background height each frame so they span the
            // laid-out blocks.
            mMusicLayer.setHeight(mBgLayer.getHeight());
            if (getPresenter() != null && lastMusicChangedTime != getPresenter().getLastChangeTime()) {
                // Rebuilds by clearing, then re-adding cached actors, each told that its metadata
                // changed.
                mMusicLayer.clear();
                for (FlashMusicMetaData flash : getPresenter().getMusicMetaDataList()) {
                    ReadMusicEntity entity = initMusic(flash);
                    entity.onMetaDataChanged();
                    mMusicLayer.addActor(entity);
                }
                lastMusicChangedTime = getPresenter().getLastChangeTime();
            }

            mSoundLayer.setHeight(mBgLayer.getHeight());
            if (getPresenter() != null && lastSoundChangedTime != getPresenter().getLastChangeTime()) {
                mSoundLayer.clear();
                for (FlashSoundMetaData flash : getPresenter().getSoundMetaDataList()) {
                    ReadSoundEntity entity = initSound(flash);
                    entity.onMetaDataChanged();
                    mSoundLayer.addActor(entity);
                }
                lastSoundChangedTime = getPresenter().getLastChangeTime();
            }

            mFlashLayer.setHeight(mBgLayer.getHeight());
            if (getPresenter() != null && lastBlockChangedTime != getPresenter().getLastChangeTime()) {
                mFlashLayer.clear();
                for (FlashMetaData flash : getPresenter().getFlashMetaDataList()) {
                    FlashActor entity = initFlash(flash);
                    entity.onMetaDataChanged();
                    mFlashLayer.addActor(entity);
                }
                lastBlockChangedTime = getPresenter().getLastChangeTime();
            }
        }

        // Fling momentum: velocity shrinks by FLING_RATE each frame and is zeroed below 0.01,
        // ending the fling once both axes are zero. Starting at velY -1000 with delta 1/60, the
        // first step is -900/60 = -15 units, and the decay takes about 110 frames to fall under
        // 0.01.
        if (isFling) {
            velX *= FLING_RATE;
            velY *= FLING_RATE;

            if (Math.abs(velX) < 0.01f) {
                velX = 0;
            }
            if (Math.abs(velY) < 0.01f) {
                velY = 0;
            }

            if (velX == 0 && velY == 0) {
                isFling = false;
            } else {
                onFlingDistance(velX * delta, velY * delta);
            }
        }

        // Base screen rendering runs first, then the stage draws the layers.
        super.render(delta);

        stage.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        // true recenters the camera on the world, so the world origin stays at the corner of the
        // view.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        assetManager.stopMusic();
        stage.dispose();
    }

    /**
     * Returns the cached block actor for this data, creating and caching a touchable one on first
     * request; returns null if the screen is not initialized yet.
     */
    private ReadBlockEntity initBlock(ReadBlockData meta) {
        synchronized (blockCache) {
            ReadBlockEntity entity = blockCache.get(meta);
            if (entity == null) {
                if (!isInit()) {
                    return null;
                }
                entity = new ReadBlockEntity(assetManager, batch, shapeRenderer, meta);
                entity.setTouchable(Touchable.enabled);
                blockCache.put(meta, entity);
            }
            return entity;
        }
    }

    /**
     * Same cache pattern for flash actors; on first creation the metadata Y is shifted by the
     * header height, and because later lookups hit the cache the shift happens once per metadata
     * object.
     */
    private FlashActor initFlash(FlashMetaData meta) {
        synchronized (flashCache) {
            FlashActor entity = flashCache.get(meta);
            if (entity == null) {
                if (!isInit()) {
                    return null;
                }
                meta.setY(meta.getY() + top.getHeight());
                entity = new FlashActor(assetManager, batch, shapeRenderer, meta, null);
                flashCache.put(meta, entity);
            }
            return entity;
        }
    }

    /**
     * Sound actors use the same create-once pattern and header shift as initFlash.
     */
    private ReadSoundEntity initSound(FlashSoundMetaData meta) {
        synchronized (soundCache) {
            ReadSoundEntity entity = soundCache.get(meta);
            if (entity == null) {
                if (!isInit()) {
                    return null;
                }
                meta.setY(meta.getY() + top.getHeight());
                entity = new ReadSoundEntity(assetManager, batch, shapeRenderer, meta);
                soundCache.put(meta, entity);
            }
            return entity;
        }
    }

    /**
     * Music actors also get a callback that decides what the shared asset manager plays.
     */
    private ReadMusicEntity initMusic(FlashMusicMetaData meta) {
        synchronized (musicCache) {
            ReadMusicEntity entity = musicCache.get(meta);
            if (entity == null) {
                if (!isInit()) {
                    return null;
                }
                meta.setY(meta.getY() + top.getHeight());
                entity = new ReadMusicEntity(assetManager, batch, shapeRenderer, meta, new ReadMusicEntity.ReadMusicCallback() {

                    @Override
                    public void play(FlashMusicMetaData entity) {
                        // An empty file URL clears music; otherwise the track's local path under
                        // the server public dir and its public URL are handed over, playing at
                        // once only when the button is in the playing status, else only prepared.
                        if (TPUtil.isStrEmpty(entity.getFileUrl())) {
                            assetManager.cleanMusic();
                        } else if (mBtnPlayMusic.getStatus() == 100) { // 正在播放
                            assetManager.playMusic(FileUtil.getFile(FileUtil.getServerPublicDir(), entity.getFileUrl()).getAbsolutePath(), QiniuUtil.fixQiniuPublicUrl(entity.getFileUrl()), true);
                        } else {
                            assetManager.prepareMusic(FileUtil.getFile(FileUtil.getServerPublicDir(), entity.getFileUrl()).getAbsolutePath(), QiniuUtil.fixQiniuPublicUrl(entity.getFileUrl()), true);
                        }
                    }

                    @Override
                    public void returnPlay(FlashMusicMetaData entity) {
                        if (getPresenter() != null) {
                            List<FlashMusicMetaData> list = getPresenter().getMusicMetaDataList();

                            int index = 0;
                            for (int i = 0; i < list.size(); i++) {
                                FlashMusicMetaData meta = list.get(i);
                                if (meta == entity) {
                                    index = i - 1;
                                    break;
                                }
                            }
                            if (index >= 0) {
                                FlashMusicMetaData backMeta = list.get(index);
                                if (TPUtil.isStrEmpty(backMeta.getFileUrl())) {
                                    assetManager.cleanMusic();
                                } else if (mBtnPlayMusic.getStatus() == 100) { // 正在播放
                                    assetManager.playMusic(FileUtil.getFile(FileUtil.getServerPublicDir(), backMeta.getFileUrl()).getAbsolutePath(), QiniuUtil.fixQiniuPublicUrl(backMeta.getFileUrl()), true);
                                } else {
                                    assetManager.prepareMusic(FileUtil.getFile(FileUtil.getServerPublicDir(), backMeta.getFileUrl()).getAbsolutePath(), QiniuUtil.fixQiniuPublicUrl(backMeta.getFileUrl()), true);
                                }
                            } else {
                                assetManager.cleanMusic();
                            }
                        }
                    }
                });
                musicCache.put(meta, entity);
            }
            return entity;
        }
    }

    /**
     * Keeps mBgLayer holding the blocks that overlap the visible window from start (minus the
     * layer's Y) to end (start plus the world height). On a new presenter change time it lays
     * everything out again from the top; otherwise it only adjusts the edges of attachBlocks.
     */
    private void onCreateBlock() {

        if (getPresenter() != null && getPresenter().getLastChangeTime() != lastBlockChangedTime) {

            // A full rebuild scrolls back to the top by resetting every content layer, so start is
            // 0 below.
            mBgLayer.setY(0);
            mMusicLayer.setY(0);
            mSoundLayer.setY(0);
            mFlashLayer.setY(0);

            synchronized (blockCache) {
                // Puts current block actors back into the cache if they were dropped from it, so
                // initBlock can reuse them for the new list.
                for (ReadBlockEntity entity : currentBlocks) {
                    if (!blockCache.containsValue(entity)) {
                        blockCache.put(entity.getData(), entity);
                    }
                }
                currentBlocks.clear();
                attachBlocks.clear();

                List<ReadBlockData> list = getPresenter().getReadBlockDataList();
                // Layout starts under the header; each block's Y is the running total of the
                // heights before it.
                totalBlockHeight = top.getHeight();

                float start = -mBgLayer.getY();
                float end = -mBgLayer.getY() + stage.getViewport().getWorldHeight();
                for (ReadBlockData block : list) {
                    ReadBlockEntity entity = initBlock(block);
                    entity.onMetaDataChanged();

                    entity.setY(totalBlockHeight);
                    totalBlockHeight += block.getHeight();
                    currentBlocks.add(entity);

                    float y1 = entity.getY();
                    float y2 = entity.getY() + entity.getHeight();
                    // Attached when the block crosses the window top, lies fully inside, or
                    // crosses the bottom; a block taller than the window matches the first case.
                    // With end 800, a block at Y 700 and height 200 crosses the bottom and is
                    // attached, while one at Y 900 is not.
                    if ((y1 <= start && y2 > start) || (y1 >= start && y2 <= end) || (y1 < end && y2 >= end)) {
                        attachBlocks.add(entity);
                        mBgLayer.addActor(entity);
                    }

                    // Scroll limit, recomputed per block so the last value counts; it lets content
                    // scroll 180 units past its end and never goes below 0. Example: total 2000 in
                    // an 800-high world gives 1380.
                    scrollHeight = Math.max(0, totalBlockHeight - stage.getViewport().getWorldHeight() + 180);
                }
                mBgLayer.setHeight(totalBlockHeight);

                // Drops cache entries whose data has been disposed, after the new list has been
                // laid out.
                Iterator<Map.Entry<ReadBlockData, ReadBlockEntity>> iterator = blockCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getKey().isDispose()) {
                        iterator.remove();
                    }
                }
            }
        } else {
            synchronized (blockCache) {
                float start = -mBgLayer.getY();
                float end = -mBgLayer.getY() + stage.getViewport().getWorldHeight();
                // Incremental path: the first and last attached blocks are compared with the
                // window edges, and attachBlocks grows or shrinks one neighbour at a time from
                // currentBlocks.
                if (attachBlocks.size() > 0) {
                    ReadBlockEntity entity = attachBlocks.get(0);
                    // A gap above the first attached block: walk back through earlier blocks,
                    // prepending each, until one reaches start. At index 0 the loop has nothing to
                    // add.
                    if (entity.getY() > start) {
                        int start1 = currentBlocks.indexOf(entity) - 1;
                        for (int i = start1; i >= 0; i--) {
                            entity = currentBlocks.get(i);
                            attachBlocks.add(0, entity);
                            mBgLayer.addActor(entity);
                            if (entity.getY() <= start) {
                                break;
                            }
                        }
                    } else {
                        // Otherwise drop leading blocks whose bottom edge is at or before start,
                        // meaning they have scrolled fully out of view.
                        while (entity != null && entity.getY() + entity.getHeight() <= start) {
                            attachBlocks.remove(entity);
                            entity.remove();
                            if (attachBlocks.size() > 0) {
                                entity = attachBlocks.get(0);
                            } else {
                                entity = null;
                            }
                        }
                    }
                    // Skipped if the top trim emptied the list; the next frame then takes the full
                    // scan below.
                    if (attachBlocks.size() > 0) {
                        ReadBlockEntity entity1 = attachBlocks.get(attachBlocks.size() - 1);
                        // A gap below the last attached block: append following blocks until one
                        // passes end; otherwise drop trailing blocks that begin at or past end.
                        if (entity1.getY() + entity1.getHeight() < end) {
                            int start1 = currentBlocks.indexOf(entity1) + 1;
                            for (int i = start1; i < currentBlocks.size(); i++) {
                                entity = currentBlocks.get(i);
                                attachBlocks.add(entity);
                                mBgLayer.addActor(entity);
                                if (entity.getY() + entity.getHeight() > end) {
                                    break;
                                }
                            }
                        } else {
                            while (entity1 != null && entity1.getY() >= end) {
                                attachBlocks.remove(entity1);
                                entity1.remove();
                                if (attachBlocks.size() > 0) {
                                    entity1 = attachBlocks.get(attachBlocks.size() - 1);
                                } else {
                                    entity1 = null;
                                }
                            }
                        }
                    }
                } else {
                    // With nothing attached, every block is scanned with the same overlap test as
                    // the full rebuild.
                    for (ReadBlockEntity block : currentBlocks) {
                        float y1 = block.getY();
                        float y2 = block.getY() + block.getHeight();
                        if ((y1 <= start && y2 > start) || (y1 >= start && y2 <= end) || (y1 < end && y2 >= end)) {
                            attachBlocks.add(block);
                            mBgLayer.addActor(block);
                        }
                    }
                }
            }
        }

    }

    /**
     * Fling state: velocities from the last fling, decayed in render; isFling is cleared by
     * touchDown or when both velocities reach zero.
     */
    private float velX, velY;
    private static final float FLING_RATE = 0.9f;
    private boolean isFling = false;

    /**
     * Most negative Y the content layers may reach, set by onCreateBlock.
     */
    private volatile float scrollHeight = 0;

    /**
     * 移动
     */
    private void onFlingDistance(float deltaX, float deltaY) {

        mBgLayer.moveBy(0, deltaY);
        if (mBgLayer.getY() > 0) {
            mBgLayer.setY(0);
        } else if (mBgLayer.getY() < -scrollHeight) {
            mBgLayer.setY(-scrollHeight);
        }

        mFlashLayer.moveBy(0, deltaY);
        if (mFlashLayer.getY() > 0) {
            mFlashLayer.setY(0);
        } else if (mFlashLayer.getY() < -scrollHeight) {
            mFlashLayer.setY(-scrollHeight);
        }

        mSoundLayer.moveBy(0, deltaY);
        if (mSoundLayer.getY() > 0) {
            mSoundLayer.setY(0);
        } else if (mSoundLayer.getY() < -scrollHeight) {
            mSoundLayer.setY(-scrollHeight);
        }

        mMusicLayer.moveBy(0, deltaY);
        if (mMusicLayer.getY() > 0) {
            mMusicLayer.setY(0);
        } else if (mMusicLayer.getY() < -scrollHeight) {
            mMusicLayer.setY(-scrollHeight);
        }
    }

    @Override
    public void touchDown(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        // Stopping the event in the capture phase keeps it from reaching actors below, and any
        // running fling halts so the finger takes over.
        event.stop();
        isFling = false;
    }

    @Override
    public void tap(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        // Only taps that started on the music button count, and a second tap within 500 ms is
        // ignored.
        if (listener.getTouchDownTarget() != null) {
            if (listener.getTouchDownTarget() == mBtnPlayMusic) { // 播放
                // 防止连击
                if (System.currentTimeMillis() - lastClickBtnTime > 500) {

                    lastClickBtnTime = System.currentTimeMillis();

                    mBtnPlayMusic.setRotation(0);
                    // Stopping marks every cached sound as not playing, stops it, then pauses
                    // music; starting marks sounds playable and continues music. Any other button
                    // status does nothing.
                    if (mBtnPlayMusic.getStatus() == 100) { // 正在播放音乐
                        mBtnPlayMusic.setStatus(MUSIC_STOP);
                        synchronized (soundCache) { // 停止音效
                            for (Map.Entry<FlashSoundMetaData, ReadSoundEntity> entry : soundCache.entrySet()) {
                                entry.getValue().setPlay(false);
                                entry.getValue().stopSound();
                            }
                        }
                        assetManager.pauseMusic();
                    } else if (mBtnPlayMusic.getStatus() == MUSIC_STOP) { // 没有播放
                        // 播放音乐和音效
                        mBtnPlayMusic.setStatus(100);
                        synchronized (soundCache) {
                            for (Map.Entry<FlashSoundMetaData, ReadSoundEntity> entry : soundCache.entrySet()) {
                                entry.getValue().setPlay(true);
                            }
                        }
                        assetManager.continuePlayMusic();
                    }
                }
            }
        }
    }

    @Override
    public void fling(ActorGestureListener listener, InputEvent event, float velocityX, float velocityY, int button) {
        // 如果当前的内容小于屏幕高度
        if (totalBlockHeight <= stage.getViewport().getWorldHeight()) {
            return;
        }
        // Velocities are only stored here and applied frame by frame in render.
        isFling = true;
        velX = velocityX;
        velY = velocityY;
    }

    @Override
    public void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY) {
        // Pan applies the same clamped move as onFlingDistance, taken directly from the drag
        // delta.
        mBgLayer.moveBy(0, deltaY);
        if (mBgLayer.getY() > 0) {
            mBgLayer.setY(0);
        } else if (mBgLayer.getY() < -scrollHeight) {
            mBgLayer.setY(-scrollHeight);
        }

        mFlashLayer.moveBy(0, deltaY);
        if (mFlashLayer.getY() > 0) {
            mFlashLayer.setY(0);
        } else if (mFlashLayer.getY() < -scrollHeight) {
            mFlashLayer.setY(-scrollHeight);
        }

        mSoundLayer.moveBy(0, deltaY);
        if (mSoundLayer.getY() > 0) {
            mSoundLayer.setY(0);
        } else if (mSoundLayer.getY() < -scrollHeight) {
            mSoundLayer.setY(-scrollHeight);
        }

        mMusicLayer.moveBy(0, deltaY);
        if (mMusicLayer.getY() > 0) {
            mMusicLayer.setY(0);
        } else if (mMusicLayer.getY() < -scrollHeight) {
            mMusicLayer.setY(-scrollHeight);
        }

        // Within 180 units of the scroll limit the presenter shows its flex view; dragging by more
        // than 10 units toward negative Y while pinned exactly at the limit also pushes it. With
        // scrollHeight 1380, any Y at or below -1200 counts as near the end.
        if (mBgLayer.getY() <= -scrollHeight + 180 && getPresenter() != null) {
            getPresenter().onShowFlexView();

            // 到底后继续向上滑动
            if (mBgLayer.getY() == -scrollHeight && deltaY < -10) {
                getPresenter().onPushFlexView();
            }
        } else {
            if (getPresenter() != null) {
                getPresenter().onHideFlexView();

                // Away from the end, drags beyond 5 units toggle the chrome: positive deltaY,
                // moving the layers toward 0, shows the title and, when there is music or sound,
                // the button; negative deltaY hides both, and smaller drags change nothing.
                if (deltaY > 5) {
                    if (getPresenter().getMusicMetaDataList().size() > 0 || getPresenter().getSoundMetaDataList().size() > 0) {
                        mBtnPlayMusic.setVisible(true);
                    }
                    getPresenter().onShowTitleAndCommon();
                } else if (deltaY < -5) {
                    mBtnPlayMusic.setVisible(false);
                    getPresenter().onHideTitleAndCommon();
                }
            }
        }
    }

    @Override
    public boolean longPress(ActorGestureListener listener, Actor actor, float x, float y) {
        // Long presses are never consumed.
        return false;
    }

    @Override
    public void pinch(ActorGestureListener listener, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

    }

    @Override
    public void touchUp(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {

    }

    @Override
    public void zoom(ActorGestureListener listener, InputEvent event, float initialDistance, float distance) {

    }
}
