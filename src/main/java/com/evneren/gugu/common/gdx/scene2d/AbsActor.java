/*
 * Base actor that gives subclasses one drawing path and switches between the sprite Batch and a
 * ShapeRenderer. The renderer is either passed in or created here; only a renderer created here is
 * disposed in clear() and later rebuilt in doDraw. draw hands off to doDraw. doDraw works out the
 * capture flag, aligns the renderer's matrices with the batch, then calls drawContent. Subclasses
 * wrap shape drawing in startDrawShape and endDrawShape, which stop the batch and restart it
 * around the renderer.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.common.gdx.GuguAssetManager;
import com.evneren.lib.core.common.LogUtils;

public abstract class AbsActor extends Actor implements IDraw, IActor {
    private ShapeRenderer shapeRenderer;
    /**
     * True only when the constructor created the renderer. It decides whether clear() may dispose
     * it and doDraw may recreate it.
     */
    private boolean isOwnShapeRenderer = false;
    /**
     * Recomputed on every doDraw and exposed through isCapture(), so child IDraw actors can
     * inherit it from this parent.
     */
    private boolean isCapture = false;

    protected GuguAssetManager assetManager;

    public AbsActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        this.assetManager = assetManager;
        if (shapeRenderer == null) {
            this.shapeRenderer = new ShapeRenderer();
            isOwnShapeRenderer = true;
        } else {
            this.shapeRenderer = shapeRenderer;
            isOwnShapeRenderer = false;
        }
    }

    @Override
    public void clear() {
        super.clear();

        // A renderer that was passed in is left to its owner. An owned one is disposed and set to
        // null, so the next doDraw builds a fresh one.
        if (isOwnShapeRenderer && shapeRenderer != null) {
            shapeRenderer.dispose();
            shapeRenderer = null;
        }
    }

    @Override
    protected void sizeChanged() {
        // Keeps rotation and scaling centred after every resize.
        setOrigin(Align.center);
    }

    @Override
    public boolean isClip() {
        return false;
    }

    @Override
    public boolean isCapture() {
        return isCapture;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        try {
            doDraw(batch, parentAlpha, false);
        } catch (Exception e) {
            LogUtils.e(e);
            // After a failure mid-draw, the renderer is closed and the batch is reopened, leaving
            // the state later actors need to keep drawing.
            if (shapeRenderer.isDrawing()) {
                shapeRenderer.end();
            }
            if (!batch.isDrawing()) {
                batch.begin();
            }
        }
    }

    @Override
    public void doDraw(Batch batch, float parentAlpha, boolean isCapture) {
        // Capture spreads downward: it is true if the caller asked for it, or if the parent is an
        // IDraw that is capturing.
        this.isCapture = isCapture
                || (getParent()!= null && getParent() instanceof IDraw && ((IDraw) getParent()).isCapture());

        if (isOwnShapeRenderer && shapeRenderer == null) {
            shapeRenderer = new ShapeRenderer();
        }

        // Done on every frame so shapes share the batch's current camera projection and transform.
        syncShapeRendererWithBatch(batch);

        drawContent(batch, shapeRenderer, parentAlpha, isCapture());
    }

    @Override
    public final void drawBg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) { }

    @Override
    public final void drawFg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) { }

    @Override
    public final void syncShapeRendererWithBatch(Batch batch) {
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
    }

    @Override
    public final boolean startDrawShape(Batch batch, ShapeRenderer.ShapeType shapeType) {
        ShapeRenderer shapeRenderer = this.shapeRenderer;
        boolean isGo = false;
        if (shapeRenderer != null) {
            isGo = true;
            // The batch is ended first so it and the renderer never draw at the same time. If the
            // renderer is already drawing, set changes the shape type without restarting it.
            if (batch.isDrawing()) {
                batch.end();
            }
            shapeRenderer.setAutoShapeType(true);
            if (!shapeRenderer.isDrawing()) {
                shapeRenderer.begin(shapeType);
            } else {
                shapeRenderer.set(shapeType);
            }
            // Blending is enabled so the alpha in shape colours is applied.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // This is false when the renderer is null, for example after clear() on an owned renderer.
        // Callers should then skip drawing shapes.
        return isGo;
    }

    @Override
    public final void endDrawShape(Batch batch) {
        if (shapeRenderer != null && shapeRenderer.isDrawing()) {
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        // The batch is restarted so normal scene2d drawing can continue after the shapes.
        if (!batch.isDrawing()) {
            batch.begin();
        }
    }

    @Override
    public Vector2 localToStageRootCoordinates(Vector2 localCoords) {
        // Without a stage, the same coordinates are returned unchanged.
        return getStage() != null
                ? localToAscendantCoordinates(getStage().getRoot(), localCoords)
                : localCoords;
    }
}
