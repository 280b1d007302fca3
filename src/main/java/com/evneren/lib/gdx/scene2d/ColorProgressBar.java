/*
 * Draws a horizontal progress bar as two filled rectangles over the actor's bounds. The background
 * spans the full width, and the foreground covers only the progress fraction of that width from
 * the left. Both colors have their alpha multiplied by parentAlpha.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;

public class ColorProgressBar extends AbsActor {

    private Color bgColor = Color.valueOf("#ffc1c4");
    private Color pgColor = Color.valueOf("#ff565d");
    /**
     * Kept between 0 and 1 by setProgress.
     */
    private float progress = 0;

    public ColorProgressBar(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
        if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
            shapeRenderer.setColor(bgColor.r, bgColor.g, bgColor.b, bgColor.a * parentAlpha);
            shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
            shapeRenderer.setColor(pgColor.r, pgColor.g, pgColor.b, pgColor.a * parentAlpha);
            // Example: a width of 200 and progress 0.25 give a 50-wide foreground starting at the
            // left edge.
            shapeRenderer.rect(getX(), getY(), getWidth() * progress, getHeight());
            endDrawShape(batch);
        }
    }

    /**
     * The passed Color is kept by reference, so later changes to that object show on the next
     * draw.
     */
    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public void setPgColor(Color pgColor) {
        this.pgColor = pgColor;
    }

    /**
     * Out-of-range values are clamped, so -0.5 becomes 0 and 1.5 becomes 1.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 1) {
            this.progress = 1;
        } else {
            this.progress = progress;
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

}
