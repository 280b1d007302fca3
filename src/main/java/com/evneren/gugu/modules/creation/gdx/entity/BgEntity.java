/*
 * A file-backed entity for background data that differs from FileEntity only in being untouchable.
 * Touch hit-testing skips it and its children, so it can never be picked by touch.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.lib.gdx.GuguAssetManager;

public class BgEntity extends FileEntity<BgEntityData> {
    public BgEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull BgEntityData data) {
        super(assetManager, batch, shapeRenderer, data);
        setTouchable(Touchable.disabled);
    }
}
