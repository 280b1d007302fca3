/*
 * A Layer that holds at most one actor added through addActor. Each call clears whatever the layer
 * holds before adding, so the newest actor replaces the previous one.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evneren.lib.gdx.GuguAssetManager;

/**
 * 单个Actor的图层
 */

public class SingleLayer extends Layer {
    public SingleLayer(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, int id) {
        super(assetManager, batch, shapeRenderer, id);
    }

    @Override
    public void addActor(Actor actor) {
        clear();
        super.addActor(actor);
    }
}
