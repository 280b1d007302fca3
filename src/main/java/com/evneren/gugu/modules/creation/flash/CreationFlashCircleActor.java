/*
 * Draws a bracket of filled 3-pixel strips around the actor's bounds in a fixed colour, using the
 * base class's shape drawing.
 */
package com.evneren.gugu.modules.creation.flash;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsActor;

public class CreationFlashCircleActor extends AbsActor {
    private Color lineColor = new Color(-60198657);

    public CreationFlashCircleActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float delta, boolean selected) {
        if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
            shapeRenderer.setColor(lineColor);
            // The left strip spans y+3 to y+3+height, and the bottom and top strips sit at y and
            // y+height+3, so height 20 covers 26 pixels vertically with no right side.
            shapeRenderer.rect(getX(), getY() + 3, 3, getHeight());
            shapeRenderer.rect(getX(), getY(), getWidth(), 3);
            shapeRenderer.rect(getX(), getHeight() + 3 + getY(), getWidth(), 3);
            endDrawShape(batch);
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
