/*
 * Base scene2d actor that draws through the drawContent hook with a ShapeRenderer that is either
 * passed in or created and owned here. draw wraps doDraw and, if it throws, logs the error and
 * puts the shape renderer and batch back into the state the stage expects. doDraw works out the
 * capture flag, recreates an owned renderer that clear released, and aligns the renderer's
 * matrices with the batch before drawing content. Subclasses switch between sprite and shape
 * drawing with startDrawShape and endDrawShape.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.gdx.GuguAssetManager;

public abstract class AbsActor extends Actor implements IDraw, IActor {
    protected GuguAssetManager assetManager;
    private ShapeRenderer shapeRenderer;

    /**
     * True only when the constructor created the renderer; only then does clear dispose it and
     * doDraw recreate it.
     */
    private boolean isOwnShapeRenderer = false;
    /**
     * Cached by each doDraw so isCapture answers for the most recent draw pass.
     */
    private boolean isCapture = false;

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

        // An owned renderer is disposed and nulled here; the next doDraw builds a fresh one, so an
        // actor can still be drawn after clear.
        if (isOwnShapeRenderer) {
            if (shapeRenderer != null) {
                shapeRenderer.dispose();
                shapeRenderer = null;
            }
        }
    }

    @Override
    protected void sizeChanged() {
        setOrigin(Align.center);
    }

    @Override
    public boolean isCapture() {
        return isCapture;
    }

    @Override
    public boolean isClip() {
        return false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        try {
            doDraw(batch, parentAlpha, false);
        } catch (Exception e) {
            LogUtils.e(e);
            if (shapeRenderer.isDrawing()) {
                shapeRenderer.end();
            }
            if (! batch.isDrawing()) {
                batch.begin();
            }
        }
    }

    @Override
    public void doDraw(Batch batch, float parentAlpha, boolean isCapture) {
        // Capture mode spreads down the tree: a child drawn normally (false) still captures when
        // its IDraw parent is capturing, e.g. during AbsGroup.capturePixels.
        this.isCapture = isCapture || (getParent() != null && getParent() instanceof IDraw && ((IDraw) getParent()).isCapture());
        if (isOwnShapeRenderer && shapeRenderer == null) {
            shapeRenderer = new ShapeRenderer();
        }
        syncShapeRendererWithBatch(batch);
        drawContent(batch, shapeRenderer, parentAlpha, isCapture());
    }

    @Override
    public final void drawBg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {

    }

    @Override
    public final void drawFg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {

    }

    @Override
    public final void syncShapeRendererWithBatch(Batch batch) {
        // Shapes then use the same projection and any group transform as the batch, so they line
        // up with sprites drawn by the same parent.
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
    }

    @Override
    public final boolean startDrawShape(Batch batch, ShapeRenderer.ShapeType shapeType) {
        if (shapeRenderer != null) {
            if (batch.isDrawing()) {
                batch.end();
            }
            shapeRenderer.setAutoShapeType(true);
            if (! shapeRenderer.isDrawing()) {
                shapeRenderer.begin(shapeType);
            } else {
                shapeRenderer.set(shapeType);
            }
            // Blending is enabled so shape colours with alpha below 1 are blended instead of drawn
            // opaque.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            return true;
        }

        return false;
    }

    @Override
    public final void endDrawShape(Batch batch) {
        // Blending is turned off only when this call actually ended a shape pass; the batch is
        // always left drawing so the caller can carry on with sprites.
        if (shapeRenderer != null && shapeRenderer.isDrawing()) {
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }

        if (! batch.isDrawing()) {
            batch.begin();
        }
    }

    @Override
    public Vector2 localToStageRootCoordinates(Vector2 localCoords) {
        // Without a stage the same vector comes back unchanged.
        return getStage() != null ? localToAscendantCoordinates(getStage().getRoot(), localCoords) : localCoords;
    }
}
