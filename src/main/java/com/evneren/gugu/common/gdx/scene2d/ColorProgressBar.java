/*
 * Draws a horizontal progress bar as two filled rectangles. The full-width background is drawn
 * first, then the filled part over it, both with their alpha scaled by the parent alpha.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.common.gdx.GuguAssetManager;

public class ColorProgressBar extends AbsActor {
    /**
     * Default background and bar colors; the setters below replace these instances.
     */
    private Color bgColor = Color.valueOf("#ffc1c4");
    private Color pgColor = Color.valueOf("#ff565d");
    /**
     * Kept in the range 0 to 1 by setProgress.
     */
    private float progress = 0f;

    public ColorProgressBar(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
        if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
            shapeRenderer.setColor(bgColor.r, bgColor.g, bgColor.b, bgColor.a * parentAlpha);
            shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
            shapeRenderer.setColor(pgColor.r, pgColor.g, pgColor.b, pgColor.a * parentAlpha);
            // The filled width is the width times progress, starting at the left edge: width 200
            // with progress 0.25 draws 50 units.
            shapeRenderer.rect(getX(), getY(), getWidth() * progress, getHeight());
            endDrawShape(batch);
        }
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public void setPgColor(Color pgColor) {
        this.pgColor = pgColor;
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped, so -0.3 becomes 0 and 1.5 becomes 1.
        if (progress < 0) this.progress = 0;
        else if (progress > 1) this.progress = 1;
        else this.progress = progress;
    }
}
