/*
 * Makes addActor replace rather than append: each call first clears the layer's existing children,
 * so only the most recently added actor through this method remains.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evneren.gugu.common.gdx.GuguAssetManager;

public class SingleLayer extends Layer {
	public SingleLayer(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, int defaultChildSize) {
		super(assetManager, batch, shapeRenderer, defaultChildSize);
	}

	@Override
	public void addActor(Actor child) {
		clear();
		super.addActor(child);
	}
}
