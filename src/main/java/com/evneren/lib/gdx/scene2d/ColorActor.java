/*
 * Fills its own bounds with its color as a filled shape and reports itself ready at once.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;

public class ColorActor extends AbsActor {

    public ColorActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
        // The batch color is saved before the shape pass and restored after it, whether or not the
        // shape pass started.
        Color c = batch.getColor();
        if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
            shapeRenderer.setColor(getColor());
            // Unlike BgColorActor, the color's alpha is not multiplied by parentAlpha.
            shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
            endDrawShape(batch);
        }
        batch.setColor(c);
    }

    @Override
    public boolean isReady() {
        return true;
    }

}
