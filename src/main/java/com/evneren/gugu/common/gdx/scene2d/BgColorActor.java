/*
 * Fills the whole area of its parent with this actor's color, scaled by the parent alpha, and
 * stays hidden while it has no parent.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.common.gdx.GuguAssetManager;

public class BgColorActor extends AbsActor {

    public BgColorActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    @Override
    public boolean isReady() {
        // Always returns false, whatever has been drawn.
        return false;
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
        if (!hasParent()) {
            return;
        }
        if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
            shapeRenderer.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
            // Covers the parent's width and height from the origin, not this actor's own bounds.
            shapeRenderer.rect(0, 0, getParent().getWidth(), getParent().getHeight());
            endDrawShape(batch);
        }
    }
}
