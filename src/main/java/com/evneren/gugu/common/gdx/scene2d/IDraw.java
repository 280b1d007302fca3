/*
 * Declares the drawing contract: readiness and capture/clip flags, separate background, content
 * and foreground passes, and helpers that open and close a ShapeRenderer pass around the Batch.
 */
package com.evneren.gugu.common.gdx.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public interface IDraw {
    boolean isReady();

    boolean isCapture();

    boolean isClip();

    void drawBg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture);

    void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture);

    void drawFg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture);

    void doDraw(Batch batch, float parentAlpha, boolean isCapture);

    /**
     * Callers in these files draw shapes and call endDrawShape only when this returns true.
     */
    boolean startDrawShape(Batch batch, ShapeRenderer.ShapeType shapeType);

    void syncShapeRendererWithBatch(Batch batch);

    void endDrawShape(Batch batch);
}
