/*
 * Darkens the layer everywhere except inside a rectangle actor it owns, acting as a cut-out mask.
 * The rectangle is a child RectShapeActor that the setShape methods move and resize. drawFg fills
 * up to four strips around it in the mask color. childrenChanged keeps the rectangle as the last
 * child so it stays above the others. isTouchShape lets touch handlers tell a hit on the rectangle
 * apart from other hits.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.gdx.GuguAssetManager;

public class MaskRectShapeLayer extends Layer {

    private RectShapeActor rectShapeActor;
    /**
     * setMaskColor changes this instance in place, so the mask color can be changed without
     * replacing the field.
     */
    private Color maskColor = new Color(CreationUtil.COLOR_BLACK_HALF_ALPHA);

    public MaskRectShapeLayer(@NonNull GuguAssetManager guguAssetManager, Batch batch, ShapeRenderer shapeRenderer, int layer) {
        super(guguAssetManager, batch, shapeRenderer, layer);
        rectShapeActor = new RectShapeActor(guguAssetManager, shapeRenderer);
        addActor(rectShapeActor);
    }

    @Override
    public void drawFg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
        if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
            shapeRenderer.setColor(maskColor);
            {
                // Strips are in the layer's own coordinates: below the rectangle across the full
                // width, then left and right of it at its height, then above it across the full
                // width.
                float height = rectShapeActor.getY();
                // A strip is skipped only when its size is exactly zero.
                if (height != 0) {
                    shapeRenderer.rect(0, 0, getWidth(), height);
                }
            }
            {
                float width = rectShapeActor.getX();
                if (width != 0) {
                    shapeRenderer.rect(0, rectShapeActor.getY(), width, rectShapeActor.getHeight());
                }
            }
            {
                // Example: a layer width of 400 with the rectangle at x 100 and width 150 gives a
                // 150-wide right strip starting at x 250.
                float width = getWidth() - rectShapeActor.getX() - rectShapeActor.getWidth();
                if (width != 0) {
                    shapeRenderer.rect(rectShapeActor.getX() + rectShapeActor.getWidth(), rectShapeActor.getY(), width, rectShapeActor.getHeight());
                }
            }
            {
                float height = getHeight() - rectShapeActor.getY() - rectShapeActor.getHeight();
                if (height != 0) {
                    shapeRenderer.rect(0, rectShapeActor.getY() + rectShapeActor.getHeight(), getWidth(), height);
                }
            }
            endDrawShape(batch);
        }
    }

    @Override
    protected void childrenChanged() {
        super.childrenChanged();

        // Whenever another child ends up after the rectangle, the rectangle is moved back to the
        // front so it stays drawn above the others.
        if (rectShapeActor != null && getChildren().size > 0 && getChildren().indexOf(rectShapeActor, true) != getChildren().size - 1) {
            rectShapeActor.toFront();
        }
    }

    public void setShapeType(ShapeRenderer.ShapeType type) {
        rectShapeActor.setShapeType(type);
    }

    public void setShapeColor(Color color) {
        rectShapeActor.setColor(color);
    }

    public void setShapePosition(float x, float y) {
        rectShapeActor.setPosition(x, y);
    }

    public void moveShapeBy(float x, float y) {
        rectShapeActor.moveBy(x, y);
    }

    public void setShapeSize(float width, float height) {
        rectShapeActor.setSize(width, height);
    }

    public void setShapeBounds(float x, float y, float width, float height) {
        rectShapeActor.setBounds(x, y, width, height);
    }

    public void setMaskColor(float r, float g, float b, float a) {
        maskColor.set(r, g, b, a);
    }

    public void setMaskColor(Color color) {
        maskColor.set(color);
    }

    /**
     * Compares by identity with the owned rectangle, so an actor returned by a hit test can be
     * checked directly.
     */
    public boolean isTouchShape(Actor actor) {
        return actor == rectShapeActor;
    }
}
