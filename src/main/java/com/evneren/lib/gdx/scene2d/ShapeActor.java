/*
 * Base for actors drawn with a ShapeRenderer instead of textures. It passes the renderer to
 * AbsActor and keeps a shape type for subclasses to read, which is Line unless changed. It always
 * reports ready because it has nothing to load.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.evneren.lib.gdx.GuguAssetManager;

/**
 * 支持 ShapeRenderer 渲染 作为 Actor
 * 子类需要使用的时候需要在 {@link ShapeRenderer} 渲染步骤范围内调用
 * {@link #startDrawShape(Batch, ShapeType)}
 * {@link #endDrawShape(Batch)}
 */
public abstract class ShapeActor extends AbsActor {
    private ShapeType shapeType = ShapeType.Line;

    public ShapeActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
