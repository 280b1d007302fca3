package com.evneren.lib.gdx.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.lib.gdx.GuguAssetManager;

public class RectShapeActor {
    public float height;
    public float width;
    public float x;
    public float y;
    public Color color;
    public ShapeRenderer.ShapeType shapeType;
    public Touchable touchable;

    public RectShapeActor(GuguAssetManager guguAssetManager, ShapeRenderer shapeRenderer) {
        // MANUAL
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setShapeType(ShapeRenderer.ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public void setTouchable(Touchable touchable) {
        this.touchable = touchable;
    }

    public void moveBy(float value, float value1) {
        // MANUAL
    }

    public void setBounds(int value, float value1, float value2, int value3) {
        // MANUAL
    }

    public void setPosition(float value, float value1) {
        // MANUAL
    }

    public void setSize(float value, float value1) {
        // MANUAL
    }

    public void toFront() {
        // MANUAL
    }
}
