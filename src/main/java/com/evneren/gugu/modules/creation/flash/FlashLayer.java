/*
 * Scene layer for flash content that differs from Layer only by reporting isClip() as true.
 */
package com.evneren.gugu.modules.creation.flash;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.Layer;

public class FlashLayer extends Layer{

    public FlashLayer(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, int layerId) {
        super(assetManager, batch, shapeRenderer, layerId);
    }

    @Override
    public boolean isClip() {
        return true;
    }
}
