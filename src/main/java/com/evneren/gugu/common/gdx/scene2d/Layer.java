/*
 * A group that stores an integer layer number and lets touches reach its children, not itself.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.common.gdx.GuguAssetManager;

public class Layer extends AbsGroup {

    private int layer;

    public Layer(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, int layer) {
        super(assetManager, batch, shapeRenderer);
        // childrenOnly makes the layer itself miss hit tests while its children can still be hit.
        setTouchable(Touchable.childrenOnly);
        this.layer = layer;
    }

    @Override
    public boolean isReady() {
        // Always ready, whatever its children's state.
        return true;
    }

    public int getLayer() {
        return layer;
    }
}
