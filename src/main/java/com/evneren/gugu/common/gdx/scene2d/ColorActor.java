/*
 * Fills this actor's bounds with its color in a single filled shape pass.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.common.gdx.GuguAssetManager;

public class ColorActor extends AbsActor {

    public ColorActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
        // The batch color is captured before the shape pass and set back afterwards, so the shape
        // pass does not change it.
        Color tempBatchColor = batch.getColor();
        if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
            shapeRenderer.setColor(getColor());
            shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
            endDrawShape(batch);
        }
        batch.setColor(tempBatchColor);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
