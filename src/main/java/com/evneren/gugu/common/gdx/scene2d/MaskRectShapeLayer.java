/*
 * Covers the layer with a mask color except for a rectangular hole. The hole's position and size
 * come from an internal RectShapeActor child. drawFg paints up to four bands around that child.
 * childrenChanged keeps the child last among the layer's children. The setters move, resize or
 * restyle the child, and the mask color is kept in a private Color.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evneren.gugu.common.gdx.GuguAssetManager;
import com.evneren.gugu.modules.creation.utils.CreationUtil;

/**
 * 遮罩
 */
public class MaskRectShapeLayer extends Layer {
    private RectShapeActor rectShapeActor;
    /**
     * Copied into a new Color, so the setMaskColor methods change only this layer's instance and
     * not the shared constant.
     */
    private Color maskColor = new Color(CreationUtil.COLOR_BLACK_HALF_ALPHA);

    public MaskRectShapeLayer(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, int layer) {
        super(assetManager, batch, shapeRenderer, layer);
        rectShapeActor = new RectShapeActor(assetManager, shapeRenderer);
        addActor(rectShapeActor);
    }

    @Override
    public void drawFg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
        // Fills the up to four bands around the hole. Layer 100x200 with the hole at (20, 50)
        // sized 60x40 gives: y 0–50 full width; a 20x40 band left of the hole; a 20x40 band from x
        // 80; then y 90 up with height 110. Bands with zero extent are skipped.
        if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
            shapeRenderer.setColor(maskColor);
            float topHeight = rectShapeActor.getY();
            if (topHeight != 0) {// top
                shapeRenderer.rect(0, 0, getWidth(), topHeight);
            }
            float leftWidth = rectShapeActor.getX();
            if (leftWidth != 0) {// left
                shapeRenderer.rect(0, rectShapeActor.getY(), leftWidth, rectShapeActor.getHeight());
            }
            float rightWidth = getWidth() - rectShapeActor.getX() - rectShapeActor.getWidth();
            if (rightWidth != 0) {// right
                shapeRenderer.rect(rectShapeActor.getX() + rectShapeActor.getWidth(), rectShapeActor.getY(), rightWidth, rectShapeActor.getHeight());
            }
            float bottomHeight = getHeight() - rectShapeActor.getY() - rectShapeActor.getHeight();
            if (bottomHeight != 0) {// bottom
                shapeRenderer.rect(0, rectShapeActor.getY() + rectShapeActor.getHeight(), getWidth(), bottomHeight);
            }
            endDrawShape(batch);
        }
    }

    @Override
    protected void childrenChanged() {
        super.childrenChanged();
        // The null check covers calls made before the constructor assigns the field.
        if (rectShapeActor != null && getChildren().size > 0 && getChildren().indexOf(rectShapeActor, true) != getChildren().size - 1) {
            rectShapeActor.toFront();
        }
    }

    public void setShapeType(ShapeRenderer.ShapeType shapeType) {
        rectShapeActor.setShapeType(shapeType);
    }

    /**
     * Colors the hole actor itself; the mask bands use maskColor.
     */
    public void setShapeColor(Color shapeColor) {
        rectShapeActor.setColor(shapeColor);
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

    /**
     * Both overloads write into this layer's own Color instead of replacing it.
     */
    public void setMaskColor(float r, float g, float b, float a) {
        this.maskColor.set(r, g, b, a);
    }

    public void setMaskColor(Color color) {
        this.maskColor.set(color);
    }

    /**
     * Compares by identity, so it is true only for this layer's own hole actor.
     */
    public boolean isTouchShape(Actor touchActor) {
        return touchActor == rectShapeActor;
    }
}
