/*
 * A non-touchable CloudEntity for one character part. When the part has no file URL, file loading
 * is skipped and the part counts as ready at once, so an empty part never holds back its
 * CharacterEntity's readiness.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.lib.gdx.GuguAssetManager;

public class CharacterPartEntity extends CloudEntity {
    public CharacterPartEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull CharacterPartEntityData data) {
        super(assetManager, batch, shapeRenderer, data);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void initFileEntity() {
        if (!TextUtils.isEmpty(getData().getFileUrl())) {
            super.initFileEntity();
        }
    }

    @Override
    public boolean isReady() {
        return TextUtils.isEmpty(getData().getFileUrl()) || super.isReady();
    }

    @Override
    public CharacterPartEntityData getData() {
        // The cast holds because the constructor accepts only CharacterPartEntityData.
        return (CharacterPartEntityData) super.getData();
    }
}
