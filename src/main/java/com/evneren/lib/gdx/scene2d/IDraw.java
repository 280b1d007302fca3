/*
 * Declares the drawing contract for the custom actors. It has one draw entry point, background,
 * content and foreground passes, a begin/end pair for shape drawing, and flags for clip, capture
 * and readiness.
 */
package com.evneren.lib.gdx.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public interface IDraw {

    void doDraw(Batch batch, float parentAlpha, boolean debug);

    void drawBg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug);

    void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug);

    void drawFg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug);

    void syncShapeRendererWithBatch(Batch batch);

    /**
     * Implementations in this package draw shapes only when this returns true, and then call
     * endDrawShape.
     */
    boolean startDrawShape(Batch batch, ShapeRenderer.ShapeType type);

    void endDrawShape(Batch batch);

    boolean isClip();

    boolean isCapture();

    boolean isReady();

}
