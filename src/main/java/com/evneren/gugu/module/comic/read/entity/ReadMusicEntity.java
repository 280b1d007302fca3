/*
 * Invisible trigger entity for a music cue in the reader. On each draw it compares its vertical
 * stage position with half the viewport's world height, and reports crossings to a
 * ReadMusicCallback. isPlay records which side it was on last frame, so play and returnPlay fire
 * only on a change, not on every frame.
 */
package com.evneren.gugu.module.comic.read.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicMetaData;
import com.evneren.gugu.modules.creation.gdx.entity.AbsMetaGroup;
import com.evneren.lib.gdx.GuguAssetManager;

public class ReadMusicEntity extends AbsMetaGroup<FlashMusicMetaData> {

    private ReadMusicCallback mCallback;
    private boolean isPlay = false;

    public ReadMusicEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer,
                           @NonNull FlashMusicMetaData metaData, ReadMusicCallback callback) {
        super(assetManager, batch, shapeRenderer, metaData);
        this.mCallback = callback;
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
        // Offset from the middle of the screen. With a world height of 800 the half is 400, so an
        // entity at y 100 inside a parent at y 250 gives 350 - 400 = -50 and counts as having
        // reached the middle.
        float soundY = actorY - stageEntityHalf;

        if (soundY <= 0) {//执行一次音乐
            if (!isPlay) { //防止重复
                if (mCallback != null) {
                    mCallback.play(getData());
                }
            }
            isPlay = true;
        } else { //还原执行的音乐
            if (isPlay) { //防止重复
                if (mCallback != null) {
                    mCallback.returnPlay(getData());
                }
            }
            isPlay = false;
        }
    }

    /**
     * Gets play when the entity first reaches the middle zone, and returnPlay when it leaves that
     * zone again.
     */
    public interface ReadMusicCallback {
        void play(FlashMusicMetaData data);

        void returnPlay(FlashMusicMetaData data);

    }
}
