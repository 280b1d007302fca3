/*
 * Sound-effect entity that starts loading its audio in the constructor, then plays it once after
 * reaching the middle of the viewport while playback is enabled. Loading goes through the asset
 * manager, using a local path under the public server directory and a remote URL. The Sound
 * arrives later through an Rx subscription, so it stays null until then and drawContent just skips
 * playing. setPlay turns playback on or off, stopSound stops the sound, and onDispose cancels the
 * load and frees the sound.
 */
package com.evneren.gugu.module.comic.read.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.creation.flash.data.FlashSoundMetaData;
import com.evneren.gugu.modules.creation.gdx.entity.AbsMetaGroup;
import com.evneren.lib.gdx.GuguAssetManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ReadSoundEntity extends AbsMetaGroup<FlashSoundMetaData> {

    private Sound sound;
    private Disposable loadDisposable;
    /**
     * Zero means nothing is playing. A non-zero id blocks a replay until the duration has passed.
     */
    private long soundId = 0;
    /**
     * Seconds since the last play started; it is reset on play and grows by the frame delta on
     * every draw.
     */
    private float stateTime;
    private boolean play = false;

    public ReadSoundEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer,
                           @NonNull FlashSoundMetaData metaData) {
        super(assetManager, batch, shapeRenderer, metaData);

        loadDisposable = assetManager.loadSound(
                FileUtil.getFile(FileUtil.getServerPublicDir(), metaData.getFileUrl()).getAbsolutePath(),
                QiniuUtil.fixQiniuPublicUrl(metaData.getFileUrl())).subscribe(new Consumer<Sound>() {
            @Override
            public void accept(Sound sound) {
                ReadSoundEntity.this.sound = sound;
            }
        });
    }

    @Override
    public void onDispose() {
        super.onDispose();
        if (loadDisposable != null)
            loadDisposable.dispose();
        if (sound != null)
            sound.dispose();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean errorHandlerVisible) {
        super.drawContent(batch, shapeRenderer, parentAlpha, errorHandlerVisible);

        float viewWport = getStage().getViewport().getWorldHeight();
        float stageEntityHalf = viewWport / 2;
        float actorY = getY() + getParent().getY();
        float soundY = actorY - stageEntityHalf;
        float aY = getY() + getParent().getY();
        // Plays only when at or below the middle, enabled, and with a combined y of zero or more.
        // With a half of 400, a y of 100 gives -300 and plays; a y of -10 does not.
        if (soundY <= 0 && play && aY >= 0) {//执行一次音乐
            if (sound != null) {
                if (soundId == 0) {
                    stateTime = 0;
                    soundId = sound.play();
                }
            }
        } else {//还原执行的音乐
            // Outside the zone, soundId is cleared only once stateTime is past the sound's
            // duration, so coming back sooner does not restart the sound.
            if (stateTime > getData().getDuration()) {
                soundId = 0;
            }
        }
        stateTime += Gdx.graphics.getDeltaTime();

    }

    public void setPlay(boolean isActive) {
        play = isActive;
    }

    public void stopSound() {
        if (sound != null)
            sound.stop();
    }
}
