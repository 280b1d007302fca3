/*
 * A group tagged with a fixed layer number that passes touches only to its children and always
 * reports itself ready.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.lib.gdx.GuguAssetManager;

public class Layer extends AbsGroup {

    private int layer;

    public Layer(@NonNull GuguAssetManager guguAssetManager, Batch batch, ShapeRenderer shapeRenderer, int layer) {
        super(guguAssetManager, batch, shapeRenderer);
        // childrenOnly lets touches reach the children while the layer's own area does not take
        // hits.
        setTouchable(Touchable.childrenOnly);
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    @Override
    public boolean isReady() {
        return true;
    }

}
