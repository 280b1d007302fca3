package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;

/**
 * A rectangle over the actor's bounds in its colour, outlined or filled by the shape type.
 */
public class RectShapeActor extends ShapeActor {

    public RectShapeActor(@NonNull GuguAssetManager guguAssetManager, ShapeRenderer shapeRenderer) {
        super(guguAssetManager, shapeRenderer);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
        if (startDrawShape(batch, getShapeType())) {
            shapeRenderer.setColor(getColor());
            shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
            endDrawShape(batch);
        }
    }
}
